/*
 * Builds a fade from the drawable currently shown to a bitmap that
 * ActivityLauncher.scaleBitmapDown produces from the given one, and does this off the main thread.
 * The result is a TransitionDrawable inside a TransitionHolder. The result is null when
 * scaleBitmapDown returns null or anything in the try throws.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;

import lib.music.loader.BaseLoader;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.cache.BitmapCache;
import us.syvitro.marine.model.TransitionHolder;

public class BlurDrawableLoader extends BaseLoader {
    private Drawable drawable;
    private Bitmap bitmap;

    public BlurDrawableLoader(Context context, Drawable drawable, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        this.drawable = drawable;
    }

    @Override
    public Object loadInBackground() {
        BitmapCache blurSettings = BitmapCache.getInstance();
        Context context = getContext();
        Drawable current = this.drawable;
        Bitmap original = this.bitmap;
        // Sets the source size on the singleton's options, which are passed to scaleBitmapDown.
        // These lines sit outside the try, so the bitmap must be non-null.
        blurSettings.options.width = original.getWidth();
        blurSettings.options.height = original.getHeight();
        TransitionHolder transitionHolder = null;

        try {
            long start = System.nanoTime();
            Bitmap blurred = ActivityLauncher.scaleBitmapDown(original, blurSettings.options);
            // Logs how long scaleBitmapDown took, in nanoseconds.
            Log.e("time b", (System.nanoTime() - start) + " ns");

            if (blurred != null) {
                Drawable blurredDrawable = new BitmapDrawable(context.getResources(), blurred);

                // A TransitionDrawable is unwrapped to its second layer rather than nesting one
                // transition inside another; one with a single layer leaves no start image.
                if (current instanceof TransitionDrawable) {
                    if (((TransitionDrawable) current).getNumberOfLayers() > 1) {
                        current = ((TransitionDrawable) current).getDrawable(1);
                    } else {
                        current = null;
                    }
                }

                if (current != null) {
                    transitionHolder = new TransitionHolder(new TransitionDrawable(new Drawable[]{current, blurredDrawable}), null);
                } else {
                    // With no start image both layers are the new drawable, so the fade shows no
                    // visible change.
                    transitionHolder = new TransitionHolder(new TransitionDrawable(new Drawable[]{blurredDrawable, blurredDrawable}), null);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return transitionHolder;
    }
}
