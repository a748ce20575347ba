/*
 * Pairs a list of mixed objects with a separate song count; the constructor keeps the given list
 * reference as is.
 */
package us.syvitro.marine.model;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    public List<Object> items;
    public int songCount = 0;

    public ItemList(ArrayList<Object> items, int songCount) {
        this.items = items;
        this.songCount = songCount;
    }
}
