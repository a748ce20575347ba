package us.syvitro.marine.model;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    public List<Object> items;
    public int position = 0;

    public ItemList(ArrayList<Object> items, int position) {
        this.items = items;
        this.position = position;
    }
}
