/*
 * Stand-in for TextBadge of the Badger library (berlin.volders.badger), which no registry the
 * build uses serves: a badge drawable in the theme's accent colour with a short white text, made
 * by TextBadge.Factory and put on an icon by Badger.sett. Only the calls the app makes are here.
 */
package berlin.volders.badger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextBadge extends Drawable {
    private final BadgeShape shape;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    TextBadge(Context context, BadgeShape shape) {
        this.shape = shape;
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        badgePaint.setColor(array.getColor(0, Color.RED));
        array.recycle();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public TextBadge setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect region = shape.draw(canvas, getBounds(), badgePaint, getLayoutDirection());
        textPaint.setTextSize(region.height() * 0.45f);
        float baseline = region.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, region.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Factory {
        private final Context context;
        private final BadgeShape shape;

        public Factory(Context context, BadgeShape shape) {
            this.context = context;
            this.shape = shape;
        }

        TextBadge createBadge() {
            return new TextBadge(context, shape);
        }
    }
}
