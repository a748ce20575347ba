package us.syvitro.marine.model;

/**
 * Summary card of the library screen ("All Songs", "Folders"): title, item count and icon.
 */
public class HeaderItem {
    private long id;
    private String title;
    private int count;
    private int iconRes;

    public HeaderItem(long id, String title, int count, int iconRes) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getIconRes() {
        return iconRes;
    }
}
