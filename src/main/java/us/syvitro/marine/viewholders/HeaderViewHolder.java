/*
 * Shows a playlist's name and art in the header row above a track list. The menu listener is
 * attached once at construction, so the layout must contain an option button, while bindPlaylist
 * fills the views each time the header is bound.
 */
package us.syvitro.marine.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Playlist;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;

/**
 * Playlist header row of a track list: playlist art, the playlist text and a menu button that
 * goes to the click listener given at construction.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView albumArtView;
    private ImageButton optionButton;

    public HeaderViewHolder(View view, View.OnClickListener menuClickListener) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.line_one);
        subtitleView = (TextView) view.findViewById(R.id.line_two);
        albumArtView = (ImageView) view.findViewById(R.id.albumart);
        optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
        optionButton.setOnClickListener(menuClickListener);
    }

    public void bindPlaylist(Playlist playlist, ImageLoader imageLoader, long playlistId) {
        // A null playlist returns early and leaves whatever the views showed before.
        if (playlist == null) {
            return;
        }
        titleView.setText(playlist.getName());
        subtitleView.setVisibility(View.GONE);
        // The art key comes from the playlistId argument, not from the playlist object, so both
        // must refer to the same playlist.
        imageLoader.loadWithPlaceholder(albumArtView, ActivityLauncher.buildPlaylistKey(playlistId), 2, playlist.getName());
    }
}
