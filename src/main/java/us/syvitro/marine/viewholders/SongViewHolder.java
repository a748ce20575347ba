/*
 * Recycler row for one Song: title, duration, play count, artist, album art and an option button.
 * The constructor finds the views and wires row click and long click to the listener given at
 * creation; bind fills the views for each song and wires the option button to the listener passed
 * to bind, which may differ.
 */
package us.syvitro.marine.viewholders;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.prompt.ActivityLauncher;
import app.core.listener.ItemActionListener;
import app.media.FileUtils;
import app.media.ThemeSettings;
import app.model.Song;

import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;

public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Listener used for row clicks and long clicks; the option button uses the one passed to bind.
     */
    private ItemActionListener listener;
    private TextView titleView, timeView;
    private TextView artistView;
    private TextView playCountView;
    private ImageView albumArtView;
    private ImageButton optionButton;

    public SongViewHolder(View view, final ItemActionListener listener) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.line_one);
        timeView = (TextView) view.findViewById(R.id.time);
        playCountView = (TextView) view.findViewById(R.id.play_count);
        artistView = (TextView) view.findViewById(R.id.line_two);
        albumArtView = (ImageView) view.findViewById(R.id.albumart);
        optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
        this.listener = listener;
        // The accent color is read once here, so a later theme change only shows on newly created
        // holders.
        playCountView.setBackgroundColor(ThemeSettings.getInstance().getAccentColor());
        view.setOnClickListener(this);
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns false when there is no listener or position, so the long click is not
                // consumed and no menu opens.
                return listener != null && getLayoutPosition() != RecyclerView.NO_POSITION &&
                        listener.onItemLongClick(v, getLayoutPosition());
            }
        });
        int rippleColor = ThemeSettings.getInstance().darkTheme ?
                R.color.transparent_white : R.color.transparent_black;
        optionButton.setBackground(FileUtils.createRippleDrawable(0,
                ContextCompat.getColor(view.getContext(), rippleColor)));
    }

    @SuppressLint("SetTextI18n")
    public void bind(final Song song, long nowPlayingId, boolean showArt, boolean preferEmbedded,
                     ImageLoader imageLoader, final ItemActionListener listener) {
        titleView.setText(song.getTitle());
        // This view shows the song's formatted duration.
        timeView.setText(song.getDurationText());
        // The row of the song whose id matches nowPlayingId is bold; every other row is reset to
        // normal, since holders are reused.
        if (nowPlayingId == song.getSongId()) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            titleView.setTypeface(Typeface.DEFAULT);
        }
        // Only a positive play count is shown. Zero or a negative value hides the view.
        if (song.getPlayCount() > 0) {
            playCountView.setText(Integer.toString(song.getPlayCount()));
            playCountView.setVisibility(View.VISIBLE);
        } else {
            playCountView.setVisibility(View.GONE);
        }
        artistView.setText(song.getArtist());
        // A new listener is set on each bind so the menu always receives the song currently bound
        // to this row.
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemMenuClick(v, song, getAdapterPosition());
                }
            }
        });
        // The art lookup key depends on preferEmbedded as well as the song.
        String key = ActivityLauncher.buildSongKey(preferEmbedded, song);
        // When showArt is false, nothing here touches albumArtView, so a recycled holder keeps
        // its previous image.
        if (showArt) {
            // Loads the art into the view with placeholder type 1, using the title for the
            // placeholder.
            imageLoader.loadWithPlaceholder(albumArtView, key, 1, song.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the layout position, as the long-click handler does; row clicks are dropped while
        // the holder has no position.
        if (listener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
