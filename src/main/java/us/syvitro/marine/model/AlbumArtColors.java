/*
 * Holds a bitmap with three colors taken from it: dominant, accent and muted. When the bitmap is
 * non-null, a ColorExtractor built from it overwrites all three; otherwise they keep the theme
 * values read when the object was created.
 */
package us.syvitro.marine.model;

import android.content.Context;
import android.graphics.Bitmap;

import app.media.ThemeSettings;

import us.syvitro.marine.color.ColorExtractor;

public class AlbumArtColors {

    public Bitmap bitmap;
    // Theme colors are used until the bitmap provides its own
    public int dominantColor = ThemeSettings.getInstance().getThemeColor();
    public int accentColor = ThemeSettings.getInstance().getAccentColor();
    /**
     * The muted default is the theme's accent color, so without a bitmap mutedColor equals
     * accentColor.
     */
    public int mutedColor = ThemeSettings.getInstance().getAccentColor();

    public AlbumArtColors(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            ColorExtractor palette = new ColorExtractor(context, bitmap);
            dominantColor = palette.getDominantColor();
            accentColor = palette.getAccentColor();
            mutedColor = palette.getMutedColor();
        }
    }
}
