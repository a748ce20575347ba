package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;

/**
 * The favourite songs: rows of the "favourites" table whose is_favourite flag is 1.
 */
public class FavouriteStore {

    /**
     * Returns null when the database cannot be read.
     */
    public static Cursor getCursor(Context context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            return db.query("favourites",
                    new String[]{"songid as _id", "songid", "songname", "albumname", "artistname",
                            "playcount", "duration", "album_id", "artist_id", "path"},
                    "is_favourite = ?", new String[]{"1"}, null, null, "songname");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
