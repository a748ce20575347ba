/*
 * Picasso handler for "custom:" URIs that passes the whole URI string as the lookup key to two
 * ArtworkCache loaders. The prefer-online setting chooses their order, and the second loader is
 * tried only when the first returns null.
 */
package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.media.AppSettings;
import app.media.ArtworkCache;

import java.io.IOException;

public class CustomSchemeHandler extends RequestHandler {
    private Context context;

    public CustomSchemeHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return ("custom".equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        String path = data.uri.toString();
        Log.v("path", data.uri.toString());
        Bitmap bmp = null;
        // With prefer-online on, getBitmap goes first and loadCustomBitmap is the fallback;
        // otherwise the order is reversed.
        if (AppSettings.getInstance2(context).isPreferOnline()) {
            bmp = ArtworkCache.getInstance().getBitmap(context, path);
            if (bmp == null) {
                bmp = ArtworkCache.getInstance().loadCustomBitmap(context, path);
            }
        } else {
            bmp = ArtworkCache.getInstance().loadCustomBitmap(context, path);
            if (bmp == null) {
                Log.e("path", "null bitmap " + path);
                bmp = ArtworkCache.getInstance().getBitmap(context, path);
            } else {
                Log.e("path", "not null bitmap " + path);
            }
        }
        // When both loaders return null, no Result is built and null is returned.
        if (bmp != null) {
            Result result = new Result(bmp, Picasso.LoadedFrom.DISK);
            return result;
        }
        return null;
    }
}
