/*
 * Keeps an OverlayView as the topmost child: it is added in the constructor and brought back to
 * the front after each later child.
 */
package us.lanlelin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps an overlay view on top of its children.
 */
public class FrameLayoutWithOverlay extends FrameLayout {
    private final OverlayView overlay;

    public FrameLayoutWithOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        overlay = new OverlayView(context);
        addView(overlay);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's shorter addView overloads route to this one, so every added child ends up
        // below the overlay.
        super.addView(child, index, params);
        overlay.bringToFront();
    }
}
