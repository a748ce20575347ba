package us.lanlelin.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws the letter placeholder as a bitmap, for places that need a Bitmap rather than a
 * Drawable (notification, row art): the first letter of the text, upper case, in white on a
 * rectangle of the given color. Empty or null text shows "A", as the letter drawables do.
 */
public class BitmapGenerator {

    public Bitmap createLetterBitmap(String text, int color, int width, int height) {
        String letter = (text != null && text.length() >= 1) ? ("" + text.charAt(0)).toUpperCase() : "A";
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        // Half the shorter side, centred on both axes.
        paint.setTextSize(Math.min(width, height) / 2f);
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter, width / 2f, y, paint);
        return bitmap;
    }
}
