package us.syvitro.marine.color;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import app.media.ThemeSettings;

/**
 * Picks the dominant, vibrant (accent) and muted colours of a bitmap. A colour the bitmap does not
 * yield falls back to the theme colour (dominant) or the accent colour (the other two).
 */
public class ColorExtractor {
    private final int dominantColor;
    private final int accentColor;
    private final int mutedColor;

    public ColorExtractor(Context context, Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        dominantColor = palette.getDominantColor(ThemeSettings.getInstance().getThemeColor());
        accentColor = palette.getVibrantColor(ThemeSettings.getInstance().getAccentColor());
        mutedColor = palette.getMutedColor(ThemeSettings.getInstance().getAccentColor());
    }

    public int getDominantColor() {
        return dominantColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getMutedColor() {
        return mutedColor;
    }
}
