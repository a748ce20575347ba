package app.listener;

import android.view.View;

import app.model.Playlist;

/**
 * Playlist rows: open the playlist and show its menu.
 */
public interface OnPlaylistItemListener {
    void openPlaylist(View view, int position);

    void showPlaylistMenu(View view, Playlist playlist, int position);
}
