/*
 * Stand-in for the Toasty library (es.dmoral:toasty), which no registry the build uses serves.
 * It keeps only Toasty.custom, the one call the app makes: a plain Android Toast with the text,
 * its background tinted with the given colour when asked. The icon is not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

public class Toasty {

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (shouldTint && view != null && view.getBackground() != null) {
            view.getBackground().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        return toast;
    }
}
