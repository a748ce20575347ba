/*
 * Picasso handler for "combine:" URIs. load strips the scheme, splits the rest on ";", treats the
 * first part as a kind selector and the second as a numeric id, then asks ArtworkCache for a 150
 * dp square bitmap of that kind. parseLongOr turns the id text into a number, falling back to 0.
 */
package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.media.ArtworkCache;

import java.io.IOException;

public class CombineRequestHandler extends RequestHandler {
    private Context context;

    public CombineRequestHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns otherwise for null or non-numeric text: "12a" gives the fallback and "12" gives 12.
     */
    public long parseLongOr(String string, int otherwise) {
        if (string == null) {
            return otherwise;
        }

        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return ("combine".equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        String path = data.uri.toString().replace("combine:", "");
        // At least one ";" is needed, since paths[1] is read next.
        String[] paths = path.split(";");
        paths[1] = paths[1].replace("}", "").trim();
        Bitmap bmp = null;
        int size = (int) ArtworkCache.getInstance().dpToPx(context, 150);
        // Checks run in order, so a selector holding both digits, such as "23", takes the collage
        // branch. Example: "combine:2;45}" gives parts "2" and "45}", then id 45 and a collage.
        if (paths[0].contains("2")) {
            bmp = ArtworkCache.getInstance().getAlbumCollage(parseLongOr(paths[1], 0), context, size, size);
        } else if (paths[0].contains("3")) {
            bmp = ArtworkCache.getInstance().getBitmapForIds(parseLongOr(paths[1], 0), -1, context, size, size);
        } else {
            bmp = ArtworkCache.getInstance().getBitmapForIds(-1, parseLongOr(paths[1], 0), context, size, size);
        }
        Result result = new Result(bmp, Picasso.LoadedFrom.DISK);
        return result;
    }
}
