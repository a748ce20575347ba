package app.lastfm;

import android.content.Context;

import java.util.HashMap;

/**
 * Artist look-ups on the Last.fm web API (artist.getInfo).
 */
public class ArtistRepository {

    /**
     * Null when the request fails or the artist is unknown to the service.
     */
    public static ArtistInfo getArtistInfo(Context context, String artistName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("artist", artistName);
        params.put("autocorrect", "1");
        return JsonParser.parse(ApiClient.getInstance(context).call("artist.getInfo", "YOUR_LASTFM_API_KEY", params), ArtistInfo.class);
    }
}
