/*
 * Touch listener that feeds every event to a GestureDetector. Its inner listener turns flings into
 * left, right or up swipe calls and tap-ups into onSingleTap. The four hooks do nothing here and
 * are meant to be overridden.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned, so the view consumes the gesture once onDown has
        // returned true.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSingleTap() {

    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        SwipeGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event makes onTouch report it as consumed, so the view
            // keeps receiving the rest of the gesture and flings can be detected.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Runs on every tap-up, including the first tap of a double tap, since it does not
            // wait for tap confirmation.
            SwipeTouchListener.this.onSingleTap();
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis decides the direction, and both the distance (pixels) and the
                // velocity (pixels per second) along it must exceed 100. Example: dx -250, dy 40,
                // vx -900 gives onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
                        if (diffX > 0.0f) {
                            SwipeTouchListener.this.onSwipeRight();
                        } else {
                            SwipeTouchListener.this.onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) if (diffY > 0.0f) {
                    // a downward swipe triggers nothing
                } else {
                    SwipeTouchListener.this.onSwipeUp();
                }
            } catch (Exception exception) {
                // Any exception from the fling handling is printed, and the method still returns
                // false.
                exception.printStackTrace();
            }
            return result;
        }
    }
}
