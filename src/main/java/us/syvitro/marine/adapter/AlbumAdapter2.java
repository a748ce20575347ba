/*
 * Shows albums in a RecyclerView grid and narrows them with a text filter. The constructor reads
 * the palette and artwork settings and picks a dark or light card layout from the theme;
 * onCreateViewHolder inflates that layout and onBindViewHolder hands each album, with those
 * settings, the source id and the menu listener, to an AlbumViewHolder. The filter keeps a
 * snapshot of the full list in allAlbums and, on each publish, points albums at the matching
 * subset, which every position-based method then reads.
 */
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

public class AlbumAdapter2 extends BaseIndexedAdapter implements Filterable {
    /**
     * The list the adapter currently shows; after filtering it is the subset chosen by the last
     * publishResults.
     */
    private List<Album> albums;
    /**
     * Full-list snapshot taken on the first filter pass; null until then.
     */
    private List<Album> allAlbums;
    private Long sourceId;
    private AlbumListener menuListener;
    private ItemClickListener2 clickListener;
    private boolean usePalette;
    private boolean showArtwork;
    private ImageLoader imageLoader;
    private int layoutId;

    public AlbumAdapter2(AppCompatActivity activity, List<Album> albums, long sourceId, AlbumListener menuListener, ItemClickListener2 clickListener) {
        this.albums = albums;
        this.sourceId = sourceId;
        this.menuListener = menuListener;
        this.clickListener = clickListener;
        this.usePalette = AppSettings.getInstance(activity).isUseEnabled("album_layout");
        this.showArtwork = AppSettings.getInstance(activity).isLoadAlbumArt();
        imageLoader = ImageLoader.getInstance(activity);
        // Settings and theme are read once here, so a later change takes effect only in a new
        // adapter.
        layoutId = ThemeSettings.getInstance().darkTheme ? R.layout.grid_cards_horizontal_dark : R.layout.grid_cards_horizontal_light;
    }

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
                List<Album> filtered = new ArrayList<>();
                // performFiltering runs on a worker thread; the snapshot is copied from whatever
                // albums holds at the first call.
                if (allAlbums == null) {
                    allAlbums = new ArrayList<>(albums);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = allAlbums.size();
                    // An empty or null constraint restores the snapshot list itself.
                    results.values = allAlbums;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allAlbums.size(); i++) {
                        Album album = allAlbums.get(i);
                        // Case-insensitive substring match on the getAlbum() text or the artist,
                        // e.g. "blue" keeps an album titled "Morning Blues" or one whose artist is
                        // "Blue Harbor".
                        if (album.getAlbum().toLowerCase().contains(constraint.toString().toLowerCase()) || album.getArtist().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(album);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, replacing the shown list and redrawing.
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
        // The row id is the album's id.
        return albums.get(position).getAlbumId();
    }

    public void setAlbums(List<Album> data) {
        // Only swaps the reference; nothing is notified here, so the caller triggers the redraw.
        this.albums = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        Album album = albums.get(position);
        albumHolder.bind(album, sourceId, showArtwork, usePalette, imageLoader, menuListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AlbumViewHolder(view, clickListener, false);
    }
}
