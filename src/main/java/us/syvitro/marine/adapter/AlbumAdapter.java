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

import lib.common.listeners.AlbumItemListener;
import lib.common.listeners.AlbumListener;
import lib.common.model.Album;
import app.media.AppSettings;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.viewholders.AlbumViewHolder;

public class AlbumAdapter extends BaseListAdapter implements Filterable {

    private List<Album> albums;
    private Long albumId;
    private List<Album> filteredAlbums;
    private AlbumItemListener albumItemListener;
    private AlbumListener albumListener;


    public AlbumAdapter(AppCompatActivity activity, List<Album> items,
                        long albumId, AlbumListener listener,
                        AlbumItemListener albumItemListener) {
        this.albums = items;
        this.albumId = albumId;
        this.albumListener = listener;
        this.albumItemListener = albumItemListener;
        layoutResId = AppSettings.from(activity).getBoolean("album_layout", false);
        layoutStyle = AppSettings.from(activity).getString("album_layout");
        showAlbumArt = AppSettings.from(activity).isAlbumArtEnabled();
        imageLoader = ImageLoader.getInstance(activity);
    }

    @Override
    public Character getSectionLetter(int position) {
        String sectionName = albums.get(position).getTitle();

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
                if (filteredAlbums == null) {
                    filteredAlbums = new ArrayList<>(albums);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredAlbums.size();
                    results.values = filteredAlbums;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < filteredAlbums.size(); i++) {
                        Album album = filteredAlbums.get(i);
                        String title = album.getTitle();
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
        return albums.get(position).getId();
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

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
        AlbumViewHolder alholder = (AlbumViewHolder) holder;
        alholder.bind(albums.get(position), albumId, showAlbumArt,
                this.layoutStyle, imageLoader, albumListener);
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

    public void updateLayoutStyle(Context context) {
        layoutStyle = AppSettings.from(context).getString("album_layout");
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

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public void deselectAllAlbums() {
        for(Album album:albums) {
            album.setSelected(false);
        }
        this.notifyDataSetChanged();
    }

}
