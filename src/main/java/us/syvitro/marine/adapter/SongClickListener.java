/*
 * Sends a menu-button tap to the adapter's ItemActionListener as onItemMenuClick. It passes the
 * song stored when the listener was created and the holder's adapter position at tap time.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import app.model.Song;

class SongClickListener implements View.OnClickListener {
    final PlayQueueAdapter.SongViewHolder holder;
    final Song song;
    final PlayQueueAdapter adapter;

    SongClickListener(PlayQueueAdapter.SongViewHolder holder, Song song, PlayQueueAdapter adapter) {
        this.holder = holder;
        this.song = song;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.itemClickListener.onItemMenuClick(view, song, holder.getAdapterPosition());
    }
}
