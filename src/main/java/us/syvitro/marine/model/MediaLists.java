/*
 * Groups a list of songs with a list of name pairs; the no-argument constructor leaves both fields
 * null.
 */
package us.syvitro.marine.model;

import java.util.List;

import app.model.Song;

public class MediaLists {

    public List<NamePair> namePairs;
    public List<Song> itemLists;

    public MediaLists(List<Song> itemList, List<NamePair> namePairs) {
        this.itemLists = itemList;
        this.namePairs = namePairs;
    }

    public MediaLists() {
        
    }
}
