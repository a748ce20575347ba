/*
 * Binds Song rows for a RecyclerView with title, artist, duration, optional artwork and a menu
 * button. The playing song's title is bold and selected songs get a tinted background. The
 * constructor reads the artwork, embedded-art, layout and theme settings once and stores the
 * current audio id from the music service; refreshSettings and updateCurrentSongId renew some of
 * these. getFilter narrows the shown songs by title or artist. Row clicks, long clicks and menu
 * clicks go to the ItemActionListener.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.core.listener.ItemActionListener;
import app.media.AppSettings;
import app.media.FileUtils;
import app.media.ThemeSettings;
import app.model.Song;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;

/**
 * Row selection is stored in each Song's selected flag. countSelected, selectAll and deselectAll
 * all read or write that flag.
 */
public class PlayQueueAdapter extends RecyclerView.Adapter implements Filterable, INameableAdapter {

    /**
     * Package-visible so SongClickListener can send menu clicks to it.
     */
    ItemActionListener itemClickListener;
    private List<Song> songs;
    /**
     * Unfiltered copy made by the first filter run. It is null until then and reset to null by
     * setSongs. removeSong and removeSongAt also remove from it, so clearing the query does not
     * bring a removed song back.
     */
    private List<Song> allSongs;
    private int layoutRes;
    /**
     * Compared with each song's id when binding, to bold the playing row. It changes only through
     * updateCurrentSongId or refreshSettings.
     */
    private long currentSongId;
    private boolean isAlbumArtEnabled;
    private boolean preferEmbedded;
    private ImageLoader artworkLoader;

    private int whiteColor;
    private int blackColor;

    public PlayQueueAdapter(final AppCompatActivity context, List<Song> songs,
                            IMusicService musicService, ItemActionListener songClickListener) {
        this.songs = songs;
        this.itemClickListener = songClickListener;
        isAlbumArtEnabled = AppSettings.getInstance2(context).isLoadAlbumArt();
        preferEmbedded = AppSettings.getInstance2(context).isPreferEmbedded();
        currentSongId = PlaybackUtils.getCurrentAudioId(musicService);
        artworkLoader = ImageLoader.getInstance(context);

        // Value 0 selects the plain track row and any other value selects the card row; the
        // dark-theme flag then picks the dark or light version.
        int songLayout = AppSettings.getInstance2(context).getIntPref("song_layout", 0);
        if (songLayout == 0) {
            if (!ThemeSettings.getInstance().darkTheme) {
                layoutRes = R.layout.track_list_item;
            } else {
                layoutRes = R.layout.track_list_item_dark;
            }
        } else {
            if (!ThemeSettings.getInstance().darkTheme) {
                layoutRes = R.layout.card_list_item;
            } else {
                layoutRes = R.layout.card_list_item_dark;
            }
        }

        // Looked up once, so binding an unselected row needs no color lookup.
        whiteColor = androidx.core.content.ContextCompat.getColor(context, R.color.material_white);
        blackColor = androidx.core.content.ContextCompat.getColor(context, R.color.material_black);
    }

    @Override
    public Character getCharacterForElement(int position) {
        final String name = songs.get(position).getTitle();
        // The fast-scroll letter is the title's first character as written, or 'U' for a null or
        // empty title.
        return TextUtils.isEmpty(name) ? 'U' : name.charAt(0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();
                ArrayList<Song> filterSongs = new ArrayList<Song>();

                if (allSongs == null) {
                    // The copy comes from whatever songs holds on the first filter run and is
                    // reused afterward. Songs passed to setSongs are picked up only because
                    // setSongs clears this copy.
                    allSongs = new ArrayList<Song>(songs);
                }

                // A null or empty query brings back the whole copy. Otherwise a song matches when
                // its lowercased title or artist contains the lowercased query, so "Love" matches
                // the title "Lovely Day".
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = allSongs.size();
                    results.values = allSongs;
                } else {
                    String queryStr = charSequence.toString().toLowerCase();
                    for (int i = 0; i < allSongs.size(); i++) {
                        Song song = allSongs.get(i);
                        if (song.getTitle().toLowerCase().contains(queryStr.toString().toLowerCase())
                                || song.getArtist().toLowerCase().contains(queryStr.toString().toLowerCase())) {
                            filterSongs.add(song);
                        }
                    }
                    results.count = filterSongs.size();
                    results.values = filterSongs;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread and points songs at the result list. For an empty query
                // that list is allSongs itself, not a copy.
                songs = (List<Song>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public int getItemCount() {
        if (songs == null) {
            return 0;
        }
        return songs.size();
    }

    public long getItemId(int position) {
        return songs.get(position).getSongId();
    }

    public void clear() {
        songs.clear();
        notifyDataSetChanged();
    }

    public List<Song> getSongs() {
        return songs;
    }

    public Song getSong(int position) {
        return songs.get(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongViewHolder songViewHolder = (SongViewHolder) holder;
        final Song song = songs.get(position);

        songViewHolder.titleView.setText(song.getTitle());
        songViewHolder.durationView.setText(song.getDurationText());

        // Both typefaces are set explicitly because holders are recycled and would otherwise keep
        // the previous row's style.
        if (currentSongId == song.getSongId()) {
            songViewHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            songViewHolder.titleView.setTypeface(Typeface.DEFAULT);
        }
        songViewHolder.artistView.setText(song.getArtist());

        // Both branches set a color for the same reason: a recycled row must not keep the last
        // song's selection tint.
        if (song.isSelected()) {
            songViewHolder.backgroundView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
                    songViewHolder.backgroundView.getContext(),
                    R.color.transparent_little));
        } else {
            songViewHolder.backgroundView.setBackgroundColor(
                    ThemeSettings.getInstance().darkTheme ? blackColor : whiteColor);
        }

        // A new listener is made on each bind and keeps this row's song, so the menu action gets
        // the song object as well as the position at tap time.
        songViewHolder.menuButton.setOnClickListener(new SongClickListener(songViewHolder, song, this));

        // The artwork key depends on the embedded-art preference, which is why refreshSettings
        // redraws every row after reading it again.
        String songStateKey = ActivityLauncher.buildSongKey(preferEmbedded, song);
        // The artwork setting is read only in the constructor, so switching it takes effect only
        // in a new adapter.
        if (isAlbumArtEnabled) {
            artworkLoader.loadWithPlaceholder(songViewHolder.artView, songStateKey,
                    1, song.getTitle());
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new SongViewHolder(view, false);
    }

    public long getCurrentSongId() {
        return currentSongId;
    }

    /**
     * Counts only the shown songs, so selected songs hidden by a filter are not counted.
     */
    public int countSelected() {
        if (songs == null) {
            return 0;
        }
        int selected = 0;
        for (Song song : songs) {
            if (song.isSelected()) {
                selected++;
            }
        }
        return selected;
    }

    public void pauseArtworkLoading() {
        artworkLoader.pauseLoads();
    }

    public void updateCurrentSongId(IMusicService musicService) {
        currentSongId = PlaybackUtils.getCurrentAudioId(musicService);
    }

    public void refreshSettings(Context context, final IMusicService musicService) {
        preferEmbedded = AppSettings.getInstance2(context).isPreferEmbedded();
        currentSongId = PlaybackUtils.getCurrentAudioId(musicService);
        notifyDataSetChanged();
    }

    /**
     * Removes the song from the shown list by index and from the full copy by equality, so both
     * lists stay in agreement.
     */
    public void removeSongAt(int position) {
        if (songs != null && songs.size() > position) {
            Song song = songs.remove(position);
            if (allSongs != null) {
                allSongs.remove(song);
            }
        }
        notifyItemRemoved(position);
    }

    /**
     * Removed from both lists by equality. Every row is then redrawn because the song's index is
     * not looked up.
     */
    public void removeSong(Song song) {
        if (allSongs != null) {
            allSongs.remove(song);
        }
        songs.remove(song);
        notifyDataSetChanged();
    }

    public void resumeArtworkLoading() {
        artworkLoader.resumeLoads();
    }

    public void selectAll() {
        // Only the shown songs are marked; songs hidden by a filter keep their flag.
        for (Song song : songs) {
            song.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so callers refresh the view themselves. The next filter copies these songs.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        this.allSongs = null;
    }

    //Deselect items in adapter
    public void deselectAll() {
        // Only the shown songs are cleared; songs hidden by a filter stay selected.
        for (Song song : songs) {
            song.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView durationView;
        TextView artistView;
        ImageView artView;
        ImageButton menuButton;
        View backgroundView;

        /**
         * hideIcons clears the row's background color, but the adapter always passes false.
         */
        public SongViewHolder(View view, boolean hideIcons) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.line_one);
            durationView = (TextView) view.findViewById(R.id.time);
            artistView = (TextView) view.findViewById(R.id.line_two);
            artView = (ImageView) view.findViewById(R.id.albumart);
            menuButton = (ImageButton) view.findViewById(R.id.optionbutton);
            backgroundView = view.findViewById(R.id.text_background);

            if (hideIcons) {
                view.setBackgroundColor(0);
            }

            view.setOnClickListener(this);

            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // The long click counts as handled only when a listener exists, the row still
                    // has a position, and the listener returns true.
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION
                            && itemClickListener.onItemLongClick(view, getAdapterPosition())) {
                        return true;
                    }
                    return false;
                }
            });

            // The menu button gets a ripple over a transparent base, tinted with the transparent
            // white or black color depending on the theme.
            menuButton.setBackground(FileUtils.createRippleDrawable(Color.TRANSPARENT,
                    ThemeSettings.getInstance().darkTheme
                            ? androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.transparent_white)
                            : androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.transparent_black)));
        }

        public void onClick(View view) {
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
