/*
 * Shared-preferences wrapper for theme and app settings. The constructor overwrites the static
 * default colours and positions from resources and loads the background drawable ids. The getters
 * read SharedPreferences keys and fall back to those statics, or to their arguments, when prefs is
 * null. getAccentColor, getThemeColor and getBaseTheme also push the value they read into
 * ThemeSettings, so calling them keeps ThemeSettings in step. Writes go through commit, so they
 * finish before the put method returns.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Random;

import us.syvitro.marine.R;

public class BaseSettings extends ArtworkHolder {
    /**
     * Cached AppSettings returned by getInstance; set on the first call and then kept.
     */
    private static AppSettings instance;
    /**
     * These defaults are replaced from resources each time a BaseSettings is constructed, and
     * serve as fallbacks for the colour and position prefs.
     */
    public static int defaultThemeColor = Color.BLUE;
    public static int primaryPosition = 2;
    public static int accentColor = Color.CYAN;
    public static int accentPosition = 5;
    protected SharedPreferences prefs;
    private int[] themeDrawables;
    /**
     * Set to DEFAULT once when the class loads; nothing here changes it, and getThemeMode reports
     * its value.
     */
    private static ThemeMode themeMode;
    private static final Random RANDOM = new Random();
    private static final int[] MATERIAL_COLORS = {0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581,
            0xffff8a65, 0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae};

    static {
        BaseSettings.themeMode = ThemeMode.DEFAULT;
    }

    protected BaseSettings(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        BaseSettings.defaultThemeColor = ContextCompat.getColor(context, R.color.default_theme_color);
        BaseSettings.accentColor = ContextCompat.getColor(context, R.color.default_accent_color);
        BaseSettings.accentPosition = context.getResources().getInteger(R.integer.default_accent_pos);
        BaseSettings.primaryPosition = context.getResources().getInteger(R.integer.default_primary_pos);
        // Must run before getThemeBackground indexes themeDrawables; that method also reloads if
        // the array is missing.
        this.loadDrawables(context);
    }

    /**
     * Only the first call's context builds the instance; later arguments are ignored. It is the
     * AppSettings singleton of getInstance2.
     */
    public static AppSettings getInstance(Context context) {
        if (BaseSettings.instance == null) {
            BaseSettings.instance = AppSettings.getInstance2(context);
        }
        return BaseSettings.instance;
    }


    public static int getThemeMode() {
        return BaseSettings.themeMode.getValue();
    }

    private void loadDrawables(Context context) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.drawable);
        this.themeDrawables = new int[ta.length()];
        for (int i = 0; i < ta.length(); ++i) {
            // Entries of R.array.drawable that are not resources fall back to R.drawable.alive.
            this.themeDrawables[i] = ta.getResourceId(i, R.drawable.alive);
        }
        // A TypedArray must be recycled after use, which is why the ids are copied into the int
        // array first.
        ta.recycle();
    }

    public boolean getBooleanPref(String key, Boolean defValue) {
        if (this.prefs == null) {
            return defValue;
        }
        return this.prefs.getBoolean(key, defValue);
    }

    public long getLongPref(String key, long defValue) {
        return (this.prefs == null) ? defValue : this.prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        if (this.prefs == null) {
            return;
        }
        // commit writes synchronously on the calling thread; its success flag is not read.
        this.prefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, Boolean value) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        if (this.prefs == null) {
            return;
        }
        this.prefs.edit().putLong(key, value).commit();
    }

    /**
     * Reading the accent also pushes it into ThemeSettings through setAccentColor.
     */
    public int getAccentColor() {
        ThemeSettings instance = ThemeSettings.getInstance();
        int n = BaseSettings.accentColor;
        if (this.prefs != null) {
            // Stored under "accent_color"; the matching position is kept separately under
            // "accent_color_position".
            n = this.prefs.getInt("accent_color", BaseSettings.accentColor);
        }
        instance.setAccentColor(n);
        return n;
    }

    public int getAccentPosition() {
        int n = BaseSettings.accentPosition;
        if (this.prefs != null) {
            n = this.prefs.getInt("accent_color_position", BaseSettings.accentPosition);
        }
        return n;
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public int getThemeBackground(Context context) {

        if (this.themeDrawables == null) {
            this.loadDrawables(context);
        }
        ThemeSettings.getInstance();
        // The stored position is used directly as an index, so it must be below the length of
        // R.array.drawable; with no prefs, index 0 is used.
        int n = this.themeDrawables[(this.prefs != null) ? this.prefs.getInt("theme_background_pos", 0) : 0];
        return n;
    }

    public int getThemeBackgroundPos() {
        return (this.prefs != null) ? this.prefs.getInt("theme_background_pos", 0) : 0;
    }

    /**
     * Reading the theme color also pushes it into ThemeSettings through setThemeColor.
     */
    public int getThemeColor() {
        ThemeSettings instance = ThemeSettings.getInstance();
        int n = BaseSettings.defaultThemeColor;
        if (this.prefs != null) {
            // Stored under "theme_color_new"; the matching position is kept under
            // "theme_color_position".
            n = this.prefs.getInt("theme_color_new", BaseSettings.defaultThemeColor);
        }
        instance.setThemeColor(n);
        return n;
    }

    public int getThemeColorPosition() {
        int n = BaseSettings.primaryPosition;
        if (this.prefs != null) {
            n = this.prefs.getInt("theme_color_position", BaseSettings.primaryPosition);
        }
        return n;
    }

    /**
     * base_theme is stored as a string. If it is non-numeric, defValue is parsed instead through
     * parseIntOr with 0 as its fallback.
     */
    public int getBaseTheme(String defValue) {
        int n;
        try {
            // With prefs null, defValue itself is parsed.
            n = Integer.parseInt((this.prefs == null) ? defValue : this.prefs.getString("base_theme", defValue));
            Log.e("theme", n + "");
        } catch (NumberFormatException nfe) {
            n = FileUtils.parseIntOr(defValue, 0);
        }
        // Only 1 marks the dark theme. A stored "2" returns 2 and sets darkTheme false, while a
        // non-numeric stored value with defValue "1" gives 1 and sets it true.
        ThemeSettings.getInstance().darkTheme = (n == 1);
        return n;
    }

    public boolean isProVersion() {
        // Reads the "proversion" boolean, false when unset or when prefs is null.
        return this.getBooleanPref("proversion", false);
    }

    /**
     * A random colour of the material palette, for letter tiles.
     */
    public static int randomColor() {
        // Uniform pick among the 17 entries of MATERIAL_COLORS.
        return MATERIAL_COLORS[RANDOM.nextInt(MATERIAL_COLORS.length)];
    }

}
