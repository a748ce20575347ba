package app.lastfm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Last.fm JSON answer into an ArtistInfo or AlbumInfo.
 */
public class JsonParser {

    /**
     * Null for a null answer, an error answer or text that is not JSON.
     */
    public static <T extends ArtistInfo> T parse(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject item = new JSONObject(json).optJSONObject(type == AlbumInfo.class ? "album" : "artist");
            if (item == null) {
                return null;
            }
            T info = type.newInstance();
            info.read(item);
            return info;
        } catch (JSONException | ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
