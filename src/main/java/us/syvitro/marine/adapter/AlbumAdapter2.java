package us.syvitro.marine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.media.AppSettings;
import app.media.ThemeSettings;
import app.model.Album;
import app.core.listener.AlbumListener;
import app.core.listener.ItemClickListener2;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.viewholders.AlbumViewHolder;

/**
 * Album grid adapter whose filter matches on album title or artist, ignoring case.
 */
public class AlbumAdapter2 extends BaseIndexedAdapter implements Filterable {
    private List<Album> albums;
    private List<Album> allAlbums;
    private Long sourceId;
    private AlbumListener listener;
    private ItemClickListener2 menuListener;
    private boolean albumLayout;
    private boolean showArtwork;
    private ImageLoader placeholderDrawable;
    private int layoutId;

    public AlbumAdapter2(AppCompatActivity parent, List<Album> albums, long sourceId, AlbumListener listener, ItemClickListener2 menuListener) {
        this.albums = albums;
        this.sourceId = sourceId;
        this.listener = listener;
        this.menuListener = menuListener;
        // Both settings are read once here, so later changes to them need a new adapter.
        this.albumLayout = AppSettings.getInstance(parent).isUseEnabled("album_layout");
        this.showArtwork = AppSettings.getInstance(parent).isLoadAlbumArt();
        placeholderDrawable = ImageLoader.getInstance(parent);
        layoutId = ThemeSettings.getInstance().darkTheme ? R.layout.grid_cards_horizontal_dark : R.layout.grid_cards_horizontal_light;
    }

    /**
     * Empties the list currently shown. That is either the caller's list or the last filter
     * result.
     */
    public void clearAlbums() {
        albums.clear();
        notifyDataSetChanged();
    }


    public Album getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Album> sortedAlbums = new ArrayList<>();
                if (allAlbums == null) {
                    // Copied once, on the first filter pass. Albums given later to setAlbums are
                    // not included.
                    allAlbums = new ArrayList<>(albums);
                }
                // An empty or null query shows every album again.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allAlbums.size();
                    results.values = allAlbums;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allAlbums.size(); i++) {
                        Album album = allAlbums.get(i);
                        // Either field can match. For example, "sun" matches the title "Sunrise"
                        // or the artist "Sunny Day".
                        if (album.getAlbum().toLowerCase().contains(constraint.toString().toLowerCase()) || album.getArtist().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            sortedAlbums.add(album);
                        }
                    }
                    results.count = sortedAlbums.size();
                    results.values = sortedAlbums;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                albums = (List<Album>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the album's song id value.
        return albums.get(position).getAlbumId();
    }

    public void setAlbums(List<Album> data) {
        // This does not notify, so the caller must refresh the view.
        this.albums = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        Album album = albums.get(position);
        // All display choices are passed through, and the holder does the drawing.
        albumHolder.bind(album, sourceId, showArtwork, albumLayout, placeholderDrawable, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        AlbumViewHolder mh = new AlbumViewHolder(view, menuListener, false);
        return mh;
    }
}
