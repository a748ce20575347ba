package app.media;

/**
 * Theme mode held by BaseSettings; getValue gives the stored number.
 */
public enum ThemeMode {
    DEFAULT(0);

    private final int value;

    ThemeMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
