package app.model;

/**
 * One library tab of the "choose_tab" setting: its position (type), title string and whether it
 * is shown.
 */
public class LibraryItem {
    private final int type;
    private final int title;
    private boolean enabled;

    public LibraryItem(int type, int title, boolean enabled) {
        this.type = type;
        this.title = title;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }

    public int getName() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
