package app.lastfm;

import org.json.JSONObject;

/**
 * An album answer of the Last.fm web API: the album's artist and its cover urls by size.
 */
public class AlbumInfo extends ArtistInfo {

    /**
     * Reads the object under "album" of an album.getInfo answer.
     */
    @Override
    void read(JSONObject item) {
        artistName = item.optString("artist", null);
        readImages(item);
    }
}
