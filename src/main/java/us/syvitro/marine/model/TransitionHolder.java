/*
 * Holds one TransitionDrawable in a final field set once by the constructor.
 */
package us.syvitro.marine.model;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class TransitionHolder {
    public final TransitionDrawable drawable;

    public TransitionHolder(TransitionDrawable drawable, Drawable d) {
        this.drawable = drawable;
    }
}
