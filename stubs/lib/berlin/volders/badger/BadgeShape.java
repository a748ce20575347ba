/*
 * Stand-in for BadgeShape of the Badger library (berlin.volders.badger), which no registry the
 * build uses serves: only circle(scale, gravity), a circle of scale times the icon's shorter side,
 * placed in the icon by the given Gravity.
 */
package berlin.volders.badger;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;

public class BadgeShape {
    private final float scale;
    private final int gravity;

    private BadgeShape(float scale, int gravity) {
        this.scale = scale;
        this.gravity = gravity;
    }

    public static BadgeShape circle(float scale, int gravity) {
        return new BadgeShape(scale, gravity);
    }

    /**
     * Draws the shape into bounds and returns the square it takes.
     */
    Rect draw(Canvas canvas, Rect bounds, Paint paint, int layoutDirection) {
        int size = (int) (Math.min(bounds.width(), bounds.height()) * scale);
        Rect region = new Rect();
        Gravity.apply(gravity, size, size, bounds, region, layoutDirection);
        canvas.drawCircle(region.exactCenterX(), region.exactCenterY(), size / 2f, paint);
        return region;
    }
}
