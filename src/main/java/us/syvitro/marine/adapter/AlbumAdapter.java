/*
 * Feeds a RecyclerView with Album rows, gives the first character of each album name for index
 * sections, and filters the list by title or artist. The constructor reads the layout, palette and
 * album-art settings once. onCreateViewHolder inflates the configured layout, and onBindViewHolder
 * hands each album, the stored albumId, those flags, the shared image loader and the album
 * listener to AlbumViewHolder. The filter copies albums into allAlbums on its first pass, then
 * publishes either that copy or a subset of it back into albums, which is the list every other
 * method reads.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.AlbumListener;
import app.core.listener.ItemClickListener2;
import app.model.Album;
import app.media.AppSettings;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.viewholders.AlbumViewHolder;

public class AlbumAdapter extends BaseIndexedAdapter implements Filterable {

    /**
     * Rows currently shown. Filter results and setAlbums replace this list, so it can be a subset
     * of allAlbums.
     */
    private List<Album> albums;
    private Long albumId;
    /**
     * Unfiltered copy taken on the first filter pass. It is null until then, and setAlbums resets
     * it to null so the next filter copies the new list.
     */
    private List<Album> allAlbums;
    private ItemClickListener2 albumItemListener;
    private AlbumListener albumListener;
    private int layoutResId;
    private boolean usePalette;
    private boolean showAlbumArt;
    private ImageLoader imageLoader;


    public AlbumAdapter(AppCompatActivity activity, List<Album> items,
                        long albumId, AlbumListener listener,
                        ItemClickListener2 albumItemListener) {
        this.albums = items;
        this.albumId = albumId;
        this.albumListener = listener;
        this.albumItemListener = albumItemListener;
        // These settings are read only here. updateLayoutStyle later re-reads usePalette, but the
        // layout resource and the album-art flag stay as loaded.
        layoutResId = AppSettings.getInstance2(activity).getLayoutResId("album_layout", false);
        usePalette = AppSettings.getInstance2(activity).isUseEnabled("album_layout");
        showAlbumArt = AppSettings.getInstance2(activity).isLoadAlbumArt();
        imageLoader = ImageLoader.getInstance(activity);
    }

    @Override
    public Character getCharacterForElement(int position) {
        // Section letters come straight from the album name and are not case-folded. "Abbey Road"
        // gives 'A', "abbey" gives 'a', and an empty or null name gives 'U'.
        String sectionName = albums.get(position).getAlbum();

        if (TextUtils.isEmpty(sectionName)) {
            return 'U';
        }
        return sectionName.charAt(0);
    }

    public void clearAlbums() {
        albums.clear();
        notifyDataSetChanged();
    }

    public List<Album> getAlbums() {
        return albums;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Album> filtered = new ArrayList<>();
                if (allAlbums == null) {
                    allAlbums = new ArrayList<>(albums);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = allAlbums.size();
                    // An empty constraint publishes the copy itself, not a new list. Afterwards
                    // albums and allAlbums are the same object, so clearAlbums empties both.
                    results.values = allAlbums;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < allAlbums.size(); i++) {
                        Album album = allAlbums.get(i);
                        String title = album.getAlbum();
                        String artist = album.getArtist();
                        if (title.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                artist.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(album);
                        }
                    }

                    results.count = filtered.size();
                    results.values = filtered;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                albums = (List<Album>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        if (albums == null) {
            return 0;
        }
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are album ids, so two rows with the same album id report the same id.
        return albums.get(position).getAlbumId();
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    /**
     * Returns 0 when there is no list; otherwise counts rows whose selected flag is set, over the
     * shown rows only.
     */
    public int countSelectedAlbums() {
        if(albums==null) {
            return 0;
        }
        int selectedCount=0;
        for(Album album:albums) {
            if(album.isSelected()) {
                ++selectedCount;
            }
        }

        return selectedCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        albumHolder.bind(albums.get(position), albumId, showAlbumArt,
                this.usePalette, imageLoader, albumListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(layoutResId, viewGroup, false),
                albumItemListener,
                true);
    }

    public void pauseAlbumImages() {
        imageLoader.pauseLoads();
    }

    /**
     * Re-reads only the palette flag and rebinds every row. Holders that already exist keep the
     * layout they were inflated with.
     */
    public void updateLayoutStyle(Context context) {
        usePalette = AppSettings.getInstance2(context).isUseEnabled("album_layout");
        notifyDataSetChanged();
    }

    public void resumeAlbumImages() {
        imageLoader.resumeLoads();
    }

    public void selectAllAlbums() {
        for(Album album:albums) {
            album.setSelected(true);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Replacing the list drops the filter copy but sends no notify, so the view shows the new list
     * only after a later notify call.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        this.allAlbums = null;
    }

    /**
     * Clears the flag on every shown row and redraws all of them; rows hidden by the current
     * filter keep their flags.
     */
    public void deselectAllAlbums() {
        for(Album album:albums) {
            album.setSelected(false);
        }
        this.notifyDataSetChanged();
    }

}
