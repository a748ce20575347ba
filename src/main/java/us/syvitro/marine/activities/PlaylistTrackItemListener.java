/*
 * Connects the adapter's drag, tap, move and removal events on a playlist's track list to
 * PlaylistTrackActivity. Moves are also written back to the playlist's member order in MediaStore.
 */
package us.syvitro.marine.activities;

import android.provider.MediaStore;
import android.view.View;

import app.model.Song;
import us.syvitro.marine.adapter.QueueAdapter;

class PlaylistTrackItemListener implements QueueAdapter.QueueActionListener {
    final PlaylistTrackActivity activity;

    PlaylistTrackItemListener(PlaylistTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMoved(Song song, int fromPos, int toPos) {
        // The adapter moves first so the list updates at once; MediaStore then moves the member
        // with the same indices. Both lists must therefore stay in the same order, or the stored
        // order drifts from what is shown.
        activity.queueAdapter.moveItem(song, fromPos, toPos);
        MediaStore.Audio.Playlists.Members.moveItem(activity.getContentResolver(), activity.playlistId, fromPos, toPos);
    }

    @Override
    public void onDragStarted(int position) {
        activity.onTrackDragStarted(position);
    }

    @Override
    public void onDragEnded(int position) {
        activity.onTrackDragEnded(position);
    }

    @Override
    public void onItemTapped(View itemView, boolean isClick) {
        // Tap handling is left to the activity, which receives the tapped view itself.
        activity.onTrackClick(itemView);
    }

    @Override
    public void onItemRemoved(int position) {
        activity.removeTrack(position);
    }

    @Override
    public void onItemSwiped(int position) {
        // Swipes and explicit removes share removeTrack.
        activity.removeTrack(position);
    }
}
