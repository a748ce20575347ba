/*
 * If the activity's sliding panel exists and is collapsed, expands it when music is playing, then
 * clears the given handler's pending work.
 */
package us.syvitro.marine.activities;

import android.os.Handler;

import us.syvitro.marine.helpers.PlaybackUtils;

class PlayQueuePanelRunnable implements Runnable {
    final PlayQueueActivity activity;
    final Handler handler;

    PlayQueuePanelRunnable(PlayQueueActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (activity.slidingPanel != null &&
                !activity.slidingPanel.isPanelExpanded()) {
            if (PlaybackUtils.isPlaying(activity.musicService)) {
                activity.slidingPanel.expandPanel();
            }

            // Passing null removes every callback and message on this handler. That happens only
            // when the panel was found collapsed, so an already expanded panel leaves them queued.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
