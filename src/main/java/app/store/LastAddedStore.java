package app.store;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.media.MediaQuery;

/**
 * The music added to the device in the last four weeks, newest first.
 */
public class LastAddedStore {
    private static final long CUTOFF_SECONDS = 4 * 7 * 24 * 60 * 60;

    /**
     * Columns 0 to 4 are _id, title, artist, album and duration; _data, album_id and artist_id
     * follow.
     */
    public static Cursor getCursor(Context context) {
        return getCursor(context, new String[]{"_id", "title", "artist", "album", "duration",
                "_data", "album_id", "artist_id"});
    }

    public static Cursor getCursor(Context context, String[] projection) {
        long cutoff = System.currentTimeMillis() / 1000 - CUTOFF_SECONDS;
        return MediaQuery.query2(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                "is_music = 1 AND date_added > ?", new String[]{String.valueOf(cutoff)}, "date_added DESC");
    }
}
