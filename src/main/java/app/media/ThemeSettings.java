package app.media;

/**
 * Holds the current theme state.
 */
public class ThemeSettings {
    private static ThemeSettings instance;
    public boolean darkTheme = false;
    private int viewMode = BaseSettings.defaultThemeColor;
    private int style = BaseSettings.accentColor;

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

    public int getStyle() {
        return style;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Returns the value just stored.
     */
    public int setStyle(int style) {
        this.style = style;
        return style;
    }

    public int setViewMode(int viewMode) {
        this.viewMode = viewMode;
        return viewMode;
    }
}
