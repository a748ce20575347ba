package us.lanlelin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Because layout requests are suppressed, a parent never re-measures this view after an image
 * change. Its size must not depend on the drawable.
 */
public class LayoutSuppressingImageView extends ImageView {

    public LayoutSuppressingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        /*
         * Ignore calls to requestLayout(); only this view is marked
         * for layout, nothing is requested from the parents.
         */
        forceLayout();
    }
}
