/*
 * Picasso transformation that leaves each bitmap unchanged but picks one colour swatch from it and
 * remembers that swatch keyed by the bitmap. The two callback bases fetch the swatch for the
 * bitmap Picasso delivered and hand both to a subclass. A request must therefore apply
 * getInstance() as a transformation for the lookup to find anything. The swatch choice depends on
 * ThemeSettings.darkTheme, which BaseSettings.getBaseTheme sets.
 */
package app.artwork;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import app.media.ThemeSettings;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class PaletteTransformation implements Transformation {
    /**
     * Single shared instance; the constructor is private, so every request uses this object.
     */
    private static final PaletteTransformation INSTANCE = new PaletteTransformation();

    private PaletteTransformation() {
    }

    /**
     * Weak keys let an entry go once its bitmap is no longer referenced elsewhere. Synchronized, as
     * loader threads fill it while the main thread reads it.
     */
    private static final Map<Bitmap, Palette.Swatch> paletteCache = Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette.Swatch>());

    /**
     * Returns null when the bitmap never passed through transform or its weak entry has been
     * dropped.
     */
    public static Palette.Swatch getPalette(Bitmap bitmap) {
        return paletteCache.get(bitmap);
    }

    public static PaletteTransformation getInstance() {
        return INSTANCE;
    }

    @Override
    public final Bitmap transform(Bitmap source) {
        Palette.Builder builder = new Palette.Builder(source);
        // Runs on the calling loader thread, with the palette capped at 24 colours before it is
        // generated.
        builder.maximumColorCount(24);
        Palette palette = builder.generate();
        // Fallback chain: dominant first, then two theme-dependent picks (dark versus light), then
        // vibrant, then muted. The first non-null wins.
        Palette.Swatch vib = palette.getDominantSwatch();
        if (vib == null) {
            if (ThemeSettings.getInstance().darkTheme) {
                vib = palette.getSwatchForTarget(androidx.palette.graphics.Target.DARK_VIBRANT);
            } else {
                vib = palette.getLightVibrantSwatch();
            }
        }
        if (vib == null) {
            if (ThemeSettings.getInstance().darkTheme) {
                vib = palette.getSwatchForTarget(androidx.palette.graphics.Target.DARK_MUTED);
            } else {
                vib = palette.getLightMutedSwatch();
            }
        }

        if (vib == null) {
            vib = palette.getVibrantSwatch();
        }

        // If even the muted swatch is absent, null is stored, and getPalette then returns null for
        // this bitmap.
        if (vib == null) {
            vib = palette.getMutedSwatch();
        }

        // the bitmap is passed through unchanged; only its swatch is remembered
        paletteCache.put(source, vib);
        return source;
    }

    @Override
    public String key() {
        return "";
    }

    public static abstract class ViewPaletteCallback implements Callback {

        /**
         * Held weakly so a pending request does not keep a discarded view alive; if the view has
         * been collected, onSuccess does nothing.
         */
        private WeakReference<ImageView> viewRef;

        public ViewPaletteCallback(ImageView view) {
            viewRef = new WeakReference<ImageView>(view);
        }

        protected abstract void onPaletteReady(Palette.Swatch palette);

        @Override
        public final void onSuccess() {

            if (viewRef.get() == null) {
                return;
            }

            // The view's drawable must be a BitmapDrawable or this cast fails. The swatch handed
            // on may be null.
            Bitmap bitmap = ((BitmapDrawable) viewRef.get().getDrawable()).getBitmap();
            onPaletteReady(getPalette(bitmap));
        }
    }


    /**
     * Target base whose onBitmapLoaded is final. Subclasses still implement Target's failure and
     * prepare callbacks, and receive the swatch alongside the bitmap.
     */
    public abstract static class BitmapPaletteTarget implements Target {
        protected abstract void onPaletteLoaded(Bitmap bitmap, Picasso.LoadedFrom from, Palette.Swatch palette);

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onPaletteLoaded(bitmap, from, getPalette(bitmap));
        }
    }
}
