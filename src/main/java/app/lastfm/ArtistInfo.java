package app.lastfm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * An artist answer of the Last.fm web API: the artist's name and image urls by size.
 */
public class ArtistInfo {
    protected String artistName;
    private final Map<ImageSize, String> images = new EnumMap<>(ImageSize.class);

    public String getArtistName() {
        return artistName;
    }

    /**
     * Null when the answer has no non-empty image of that size.
     */
    public String getImageUrl(ImageSize size) {
        return images.get(size);
    }

    /**
     * Reads the object under "artist" of an artist.getInfo answer.
     */
    void read(JSONObject item) {
        artistName = item.optString("name", null);
        readImages(item);
    }

    void readImages(JSONObject item) {
        JSONArray array = item.optJSONArray("image");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject image = array.optJSONObject(i);
            if (image == null) {
                continue;
            }
            String url = image.optString("#text", "");
            if (!url.isEmpty()) {
                images.put(ImageSize.fromName(image.optString("size", "")), url);
            }
        }
    }
}
