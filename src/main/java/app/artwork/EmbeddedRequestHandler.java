/*
 * Picasso handler for "embedded:" URIs. It strips the scheme, splits on ";", reads an id from the
 * second part and a path from the third, and hands both to ArtworkCache.getEmbeddedArtwork.
 */
package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.media.ArtworkCache;

import java.io.IOException;

public class EmbeddedRequestHandler extends RequestHandler {
    private Context context;

    public EmbeddedRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return ("embedded".equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        String path = data.uri.toString().replace("embedded:", "");
        // Three parts are needed and paths[0] is not used. Example: "embedded:x;12;/a.mp3}" gives
        // id 12 and path "/a.mp3" once the brace is removed.
        String[] paths = path.split(";");
        paths[2] = paths[2].replace("}", "").trim();
        Log.e("path", data.toString() + " " + paths[1] + " " + paths[2]);
        long id;
        if (paths[1] != null) {
            try {
                id = Long.parseLong(paths[1]);
            } catch (NumberFormatException e) {
                // A non-numeric id falls back to 0.
                id = 0;
            }
        } else {
            id = 0;
        }
        Bitmap bmp = ArtworkCache.getInstance().getEmbeddedArtwork(context, id, paths[2]);
        return new Result(bmp, Picasso.LoadedFrom.MEMORY);
    }
}
