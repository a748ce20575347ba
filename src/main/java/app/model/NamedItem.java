/*
 * Name entry ordered by sortName, ignoring case, that also carries a display name, a group key and
 * a position.
 */
package app.model;

public class NamedItem implements Comparable {
    private String displayName;
    private String sortName;
    private String groupKey = "0";
    private int position;

    public NamedItem(String displayName) {
        this.displayName = displayName;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getSortName() {
        return sortName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sorting needs sortName set on every item: it starts null, and compareToIgnoreCase throws
     * NullPointerException for a null receiver or argument. Example: "beta" sorts after "Alpha".
     */
    @Override
    public int compareTo(Object o) {
        NamedItem namedItem = (NamedItem) o;
        return sortName.compareToIgnoreCase(namedItem.sortName);
    }

    public int getPosition() {
        return position;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public NamedItem() {
    }
}
