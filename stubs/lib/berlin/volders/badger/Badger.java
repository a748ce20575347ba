/*
 * Stand-in for Badger of the Badger library (berlin.volders.badger), which no registry the build
 * uses serves: sett puts a new badge from the factory over the ImageView's current drawable (a
 * LayerDrawable of the icon and the badge) and returns the badge.
 */
package berlin.volders.badger;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

public class Badger {

    public static TextBadge sett(ImageView imageView, TextBadge.Factory factory) {
        TextBadge badge = factory.createBadge();
        Drawable icon = imageView.getDrawable();
        if (icon == null) {
            imageView.setImageDrawable(badge);
        } else {
            imageView.setImageDrawable(new LayerDrawable(new Drawable[]{icon, badge}));
        }
        return badge;
    }
}
