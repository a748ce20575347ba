package app.media.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener (for a GestureDetector) that turns vertical flings into onSwipeUp and
 * onSwipeDown. A fling counts when its vertical travel is larger than its horizontal travel and
 * both the travel and the velocity are over 100, as in app.gesture.SwipeTouchListener.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) {
            if (diffY > 0.0f) {
                onSwipeDown();
            } else {
                onSwipeUp();
            }
            return true;
        }
        return false;
    }
}
