package app.core.listener;

import android.view.View;

import app.model.Song;

/**
 * Song row actions: tap, long press and the row's menu button.
 */
public interface ItemActionListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);

    void onItemMenuClick(View view, Song song, int position);
}
