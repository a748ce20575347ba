/*
 * Forwards the queue adapter's drag, move, swipe and remove events to PlayQueueActivity. Taps go
 * straight to the music service and move playback to the tapped row.
 */
package us.syvitro.marine.activities;

import android.os.RemoteException;
import android.view.View;

import app.model.Song;
import us.syvitro.marine.adapter.QueueAdapter;

class PlayQueueItemListener implements QueueAdapter.QueueActionListener {
    final PlayQueueActivity activity;

    PlayQueueItemListener(PlayQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMoved(Song song, int fromPos, int toPos) {
        activity.moveQueueItem(song, fromPos, toPos);
    }

    @Override
    public void onDragStarted(int position) {
        activity.onQueueDragStarted(position);
    }

    @Override
    public void onDragEnded(int position) {
        activity.onQueueDragEnded(position);
    }

    @Override
    public void onItemTapped(View itemView, boolean isClick) {
        // The row's adapter position is used directly as the service's queue index; -1 is
        // RecyclerView's NO_POSITION, for a view that has no adapter position, so such taps are
        // dropped.
        int position = activity.recyclerView.getChildAdapterPosition(itemView);

        if (position == -1) {
            return;
        }
        // Without a bound service a tap has no effect.
        if (activity.musicService != null) {
            try {
                activity.musicService.setQueuePosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemRemoved(int position) {
        activity.removeFromQueue(position);
    }

    @Override
    public void onItemSwiped(int position) {
        // Swipe and explicit remove both end in removeFromQueue with the same position.
        activity.removeFromQueue(position);
    }
}
