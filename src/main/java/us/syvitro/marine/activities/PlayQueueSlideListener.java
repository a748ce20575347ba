/*
 * Turns vertical swipes on the play queue screen into sliding panel moves: a swipe up expands the
 * panel, a swipe down collapses it.
 */
package us.syvitro.marine.activities;

import app.media.gesture.SwipeGestureListener;

class PlayQueueSlideListener extends SwipeGestureListener {
    final PlayQueueActivity activity;

    PlayQueueSlideListener(PlayQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwipeUp() {
        // The panel may not exist yet, so each swipe checks for it and otherwise does nothing.
        if (activity.slidingPanel != null) {
            activity.slidingPanel.expandPanel();
        }
    }

    @Override
    public void onSwipeDown() {
        if (activity.slidingPanel != null) {
            activity.slidingPanel.collapsePanel();
        }
    }
}
