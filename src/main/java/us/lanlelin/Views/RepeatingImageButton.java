/*
 * An image button that reports a press-and-hold as a series of repeat events. A long press records
 * the start time, resets the count and posts a runnable that calls the listener at once and again
 * every 400 ms while the button stays pressed. Releasing the touch, or the center or enter key,
 * cancels the runnable and sends one last event with count -1. Without a listener, a long press
 * also shows the content description in a toast near the button.
 */
package us.lanlelin.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.media.FileUtils;

import us.syvitro.marine.R;

public class RepeatingImageButton extends ImageButton {
    private long startTime;
    private int repeatCount;
    private OnRepeatListener listener;
    /**
     * Reposts itself only while isPressed is true, so repeats also stop once the press state
     * clears.
     */
    private final Runnable repeatRunnable = new Runnable() {
        @Override public void run() {
            fireRepeat(false);
            if (isPressed()) {
                postDelayed(this, 400);
            }
        }
    };

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(FileUtils.createRippleDrawable(Color.TRANSPARENT, ContextCompat.getColor(context, R.color.transparent_40)));
        setFocusable(true);
        setLongClickable(true);
    }

    private void fireRepeat(boolean last) {
        long now = SystemClock.elapsedRealtime();
        if (listener != null) {
            // Duration is milliseconds since the long press began; repeatCount is
            // post-incremented, so calls report 0, 1, 2 and so on, while the final call reports -1
            // and leaves the count alone.
            listener.onRepeat(this, now - startTime, last ? -1 : repeatCount++);
        }
    }

    public void setOnRepeatListener(OnRepeatListener l) {
        listener = l;
    }

    @Override public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                super.onKeyDown(keyCode, event);
                // Center and enter are always reported as handled, whatever the parent returns.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeCallbacks(repeatRunnable);
                // startTime is nonzero only between a long press and its release, so a short press
                // sends no final event.
                if (startTime != 0) {
                    fireRepeat(true);
                    startTime = 0;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeatRunnable);
            if (startTime != 0) {
                fireRepeat(true);
                startTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override public boolean performLongClick() {
        if(listener== null) {
            int screenPos[] = new int[2];
            Rect displayFrame = new Rect();
            getLocationOnScreen(screenPos);
            getWindowVisibleDisplayFrame(displayFrame);

            final Context context = getContext();
            final int width = getWidth();
            final int height = getHeight();
            // The toast's x offset is measured from the screen center; for example, a button
            // centered at 900 px on a 1080 px screen gives 900 - 540 = 360.
            final int referenceX = screenPos[0] + width / 2;

            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;


            // 48 dp in pixels, for example 96 at density 2. A button whose top is above that line
            // gets the toast below it, anchored to the top; otherwise the toast sits above it,
            // anchored to the bottom.
            int heightThreshold = (int) (context.getResources().getDisplayMetrics().density * 48.0F);
            Toast cheatSheet = Toast.makeText(context, getContentDescription(), Toast.LENGTH_SHORT);
            // Show along the edge of the view.
            if (screenPos[1] < heightThreshold) {
                cheatSheet.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                        referenceX - screenWidth / 2, screenPos[1] + height - displayFrame.top);
            } else {
                cheatSheet.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                        referenceX - screenWidth / 2, displayFrame.bottom - screenPos[1]);
            }
            cheatSheet.show();
        }

        // Repeats start whether or not the toast was shown; returning true marks the long click as
        // handled.
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable);
        return true;
    }

    public interface OnRepeatListener {
        void onRepeat(View v, long duration, int repeatCount);
    }
}
