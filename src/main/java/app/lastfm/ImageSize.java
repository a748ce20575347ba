package app.lastfm;

/**
 * The image sizes of the Last.fm web API ("small" to "extralarge"); UNKNOWN holds an image
 * without a size.
 */
public enum ImageSize {
    SMALL, MEDIUM, LARGE, EXTRALARGE, UNKNOWN;

    static ImageSize fromName(String name) {
        for (ImageSize size : values()) {
            if (size.name().equalsIgnoreCase(name)) {
                return size;
            }
        }
        return UNKNOWN;
    }
}
