/*
 * Feeds every touch on the view it is attached to into a GestureDetector. The event counts as
 * consumed exactly when the detector consumes it.
 */
package us.syvitro.marine.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PlayQueueTouchListener implements View.OnTouchListener {
    final GestureDetector detector;

    PlayQueueTouchListener(PlayQueueActivity activity, GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
