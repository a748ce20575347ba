/*
 * Picasso handler for "customtrack:" URIs that carry a track id in their third ";" part. load
 * looks up that track's album id in MediaStore and rewrites the URI with the album id in place of
 * the track id. It then tries the rewritten key with ArtworkCache.getBitmap and the album id with
 * getAlbumArtBitmap, in an order set by the prefer-online setting.
 */
package app.artwork;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.media.ArtworkCache;
import app.media.AppSettings;
import app.media.MediaQuery;

import java.io.IOException;

public class TrackArtworkRequestHandler extends RequestHandler {
    private Context context;

    public TrackArtworkRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return ("customtrack".equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        String path = data.uri.toString();
        Log.e("path", data.uri.toString());
        // The whole URI string is split, so the scheme stays in paths[0] and the key rebuilt below
        // keeps it.
        String[] paths = path.split(";");
        long trackId;
        try {
            trackId = Long.parseLong(paths[2]);
            Log.e("dur", trackId + "");
        } catch (NumberFormatException e) {
            // A non-numeric id becomes 0, and the query below is then run with that value.
            trackId = 0;
        }
        long trackAlbumId = 0;
        Cursor c = MediaQuery.query2(this.context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media._ID + " = ?",
                new String[]{String.valueOf(trackId)},
                null);
        // The cursor is closed on both branches; when no row matches, the album id stays 0.
        if (c != null) {
            if (c.moveToFirst()) {
                trackAlbumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                c.close();
            } else {
                c.close();
            }
        }
        Log.e("albumid", trackAlbumId + "");
        // Downloaded album art is cached under the album id, as for the album keys
        paths[2] = String.valueOf(trackAlbumId);
        // Example: a key whose third part is 77, for a track in album 5, is rebuilt with 5 there
        // and the other parts unchanged.
        path = TextUtils.join(";", paths);
        Bitmap bmp = null;
        // Prefer-online tries the rebuilt key first and the album art second; otherwise album art
        // goes first. The bitmap may still be null when it is wrapped.
        if (AppSettings.getInstance2(this.context).isPreferOnline()) {
            bmp = ArtworkCache.getInstance().getBitmap(context, path);
            if (bmp == null) {
                bmp = ArtworkCache.getInstance().getAlbumArtBitmap(this.context, trackAlbumId);
            }
        } else {
            bmp = ArtworkCache.getInstance().getAlbumArtBitmap(this.context, trackAlbumId);
            if (bmp == null) {
                bmp = ArtworkCache.getInstance().getBitmap(context, path);
            }
        }
        return new Result(bmp, Picasso.LoadedFrom.DISK);
    }
}
