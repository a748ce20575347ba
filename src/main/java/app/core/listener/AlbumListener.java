package app.core.listener;

import android.view.View;

import app.model.Album;

/**
 * Menu button of an album row.
 */
public interface AlbumListener {
    void onItemMenu(View view, Album album, int position);
}
