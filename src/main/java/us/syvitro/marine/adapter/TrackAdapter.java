/*
 * Shows a playlist's songs below a header row in a RecyclerView, built on BaseListAdapter's
 * header, footer and item hooks. The constructor picks a plain or card row layout from the
 * "song_layout" setting and the theme, and reads the album-art and embedded-art settings and the
 * current song id once. bindItemViewHolder passes each song and those values to SongViewHolder.
 * bindHeaderViewHolder passes the playlist, the image loader and playlistId to HeaderViewHolder.
 * Filtering copies the inherited items into allItems on the first pass and publishes the match set
 * back into items. updatePlaylistCount removes a row and rewrites the song count held in the
 * playlist name.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.ItemActionListener;
import app.model.Playlist;
import app.model.Song;
import app.media.AppSettings;
import app.media.FileUtils;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.viewholders.HeaderViewHolder;
import us.syvitro.marine.viewholders.SongViewHolder;

public class TrackAdapter extends BaseListAdapter<
        RecyclerView.ViewHolder, Boolean, Song, Boolean>
        implements Filterable {

    protected ImageLoader imageLoader;
    protected boolean showAlbumArt = false;
    private View.OnClickListener menuClickListener;
    private Playlist playlist;
    private ItemActionListener trackActionListener;
    private boolean preferEmbedded = false;
    private long currentSongId;
    private long playlistId;
    private int layoutResId;

    public TrackAdapter(AppCompatActivity activity, List<Song> items,
                        Playlist playlist, long playlistId, IMusicService service,
                        ItemActionListener trackActionListener) {
        this.items = items;
        this.trackActionListener = trackActionListener;
        this.playlist = playlist;
        this.playlistId = playlistId;
        this.preferEmbedded = AppSettings.getInstance2(activity).isPreferEmbedded();
        this.currentSongId = PlaybackUtils.getCurrentAudioId(service);
        this.imageLoader = ImageLoader.getInstance(activity);
        this.showAlbumArt = AppSettings.getInstance2(activity).isLoadAlbumArt();
        // A stored value of 0 selects the plain track layouts; any other value selects the card
        // layouts, each with a dark or light variant.
        int layout = AppSettings.getInstance2(activity).getIntPref("song_layout", 0);
        if (layout == 0) {
            if (ThemeSettings.getInstance().darkTheme) {
                layoutResId = R.layout.track_list_item_dark;
            } else {
                layoutResId = R.layout.track_list_item;
            }
        } else {
            if (ThemeSettings.getInstance().darkTheme) {
                layoutResId = R.layout.card_list_item_dark;
            } else {
                layoutResId = R.layout.card_list_item;
            }
        }
    }

    private LayoutInflater createInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionPosition) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.bindPlaylist(playlist, imageLoader, playlistId);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder songHolder = (SongViewHolder) holder;
        songHolder.bind(getItem(position), currentSongId,
                showAlbumArt, preferEmbedded, imageLoader, trackActionListener);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Same matching as the other adapters: a case-insensitive substring on title or
            // artist. An empty constraint publishes the allItems copy itself, so items and
            // allItems become one list.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Song> filtered = new ArrayList<>();
                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < allItems.size(); i++) {
                        Song song = allItems.get(i);
                        String title = song.getTitle();
                        String artist = song.getArtist();
                        if (title.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                artist.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(song);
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
                items = (List<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Row ids are song ids, taken from the row getItem returns for that position.
        return getItem(position).getSongId();
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer holder gets no inflated view, only the menu listener.
        return new HeaderViewHolder(null, menuClickListener);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (ThemeSettings.getInstance().darkTheme) {
            view = createInflater(parent).inflate(R.layout.header_dark,
                    parent, false);
        } else {
            view = createInflater(parent).inflate(R.layout.header_light,
                    parent, false);
        }
        // Holders capture menuClickListener when they are created, so it must be set through
        // setMenuClickListener before the header is built, or they keep null.
        return new HeaderViewHolder(view, menuClickListener);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = createInflater(parent).inflate(layoutResId,
                parent, false);
        return new SongViewHolder(view, trackActionListener);
    }

    public int getSelectedCount() {
        if(items==null) {
            return 0;
        }
        int selectedCount = 0;
        for(Song song : items) {
            if(song.isSelected()) {
                ++selectedCount;
            }
        }
        return selectedCount;
    }

    public void pauseImageLoading() {
        if (imageLoader != null) {
            imageLoader.pauseLoads();
        }
    }

    /**
     * Reloads the embedded-art setting and the current song id, then redraws every row, not just
     * the rows whose bold state changed.
     */
    public void updateCurrentSong(Context context, IMusicService service) {
        preferEmbedded = AppSettings.getInstance2(context).isPreferEmbedded();
        currentSongId = PlaybackUtils.getCurrentAudioId(service);
        notifyDataSetChanged();
    }

    /**
     * Removes the row first, then rewrites the count at the start of the playlist name. The first
     * space-separated token is parsed through FileUtils.parseIntOr with 0 passed as the fallback.
     * A positive count drops by one: "12 songs" becomes "11 songs" and "2 songs" becomes "1 song".
     * A count of 0 stays 0 and uses the singular string, because it is not greater than 1.
     */
    public void updatePlaylistCount(Context context, int position) {
        removeItem(position);
        if (playlist == null) {
            return;
        }
        String playlistName = playlist.getName();
        if (playlistName == null) {
            return;
        }
        int count = FileUtils.parseIntOr(playlistName.split(" ")[0], 0);
        count = count > 0 ? count - 1 : count;
        String songs = context.getString(count > 1 ? R.string.songs : R.string.song);
        // Formats with the default locale, then notifies adapter position 0 so that row is rebound
        // with the new name.
        playlist.setName(String.format("%d %s", count, songs));
        notifyItemChanged(0);
    }

    public void resumeImageLoading() {
        if (imageLoader != null) {
            imageLoader.resumeLoads();
        }
    }

    public void setMenuClickListener(View.OnClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }
}
