package app.media;

/**
 * Holds the current theme state.
 */
public class ThemeSettings {
    private static ThemeSettings instance;
    public boolean darkTheme = false;
    private int themeColor = BaseSettings.defaultThemeColor;
    private int accentColor = BaseSettings.accentColor;

    /**
     * Lazily created process-wide instance, unsynchronized. It starts with darkTheme false and the
     * defaults from BaseSettings.
     */
    public static ThemeSettings getInstance() {
        if (instance == null) {
            instance = new ThemeSettings();
        }
        return instance;
    }

    /**
     * Loads the stored theme colour, accent and base theme (dark by default) from the app's
     * settings, which AppSettings.getInstance(Context) has made before.
     */
    public void refresh() {
        BaseSettings settings = BaseSettings.getInstance(null);
        settings.getThemeColor();
        settings.getAccentColor();
        settings.getBaseTheme("1");
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Returns the value just stored.
     */
    public int setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return accentColor;
    }

    public int setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return themeColor;
    }
}
