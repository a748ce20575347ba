/*
 * Keeps per-song listening data in the favourites table of favorites.db, one row per song id,
 * holding names, play count, last-played time, a favourite flag and a rating. recordPlay,
 * toggleFavourite and saveRating first check for a row through findSongId or isFavourite. They
 * then either update just their own columns in place or build a full row through saveFavourite and
 * replaceFavourite, which deletes and reinserts it. The read helpers treat a negative song id as
 * absent without querying. Callers usually share one helper through getInstance.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, "favorites.db", null, 7);
    }

    /**
     * Writes a complete row in one transaction, so every column comes from the arguments and
     * callers must pass the play count and rating they want kept; timeplayed is always set to now.
     */
    private void replaceFavourite(Long songId, String songName, String albumName, String artistName,
                                  long duration, long albumId, boolean isFavorite, long artistId,
                                  String uri, long playCount, float rating) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Capacity matches the twelve columns put below.
        ContentValues values = new ContentValues(12);
        writableDatabase.beginTransaction();
        values.put("songid", songId);
        values.put("songname", songName);
        values.put("albumname", albumName);
        values.put("artistname", artistName);
        values.put("playcount", playCount);
        values.put("duration", duration);
        values.put("album_id", albumId);
        values.put("path", uri);
        // Rating is truncated, then scaled by ten: 3.7 becomes 3 and is stored as 30.
        values.put("rating", ((int) rating) * 10);
        values.put("artist_id", artistId);
        values.put("timeplayed", System.currentTimeMillis());
        values.put("is_favourite", isFavorite ? 1 : 0);
        // The table has no unique key on songid, so deleting every matching row before inserting
        // leaves exactly one row for the song.
        writableDatabase.delete("favourites", "songid = ?", new String[] { String.valueOf(songId) });
        writableDatabase.insert("favourites", null, values);
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Synchronized lazy creation of one shared helper, built on the application context so it does
     * not keep the caller's Activity alive.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sets timeplayed to 0 on the song's row; with no row the update matches nothing and none is
     * created.
     */
    public void resetTimePlayed(long songId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues(2);
        writableDatabase.beginTransaction();
        contentValues.put("songid", songId);
        contentValues.put("timeplayed", 0);
        writableDatabase.update("favourites", contentValues, "songid = ?", new String[] { String.valueOf(songId) });
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Acts only when the id and all three names are non-null. Without a row it creates one with
     * the flag off and the play count from getPlayCount, which is 0 then; with a row only the
     * rating column changes.
     */
    public void saveRating(Long songId, String songName, String albumName, String artistName, long duration, long albumId, long artistId, String uri, float rating) {
        if (songId != null) {
            if (songName != null) {
                if (albumName != null) {
                    if (artistName != null) {
                        Long existingId = findSongId(songId);
                        if (existingId == null) {
                            replaceFavourite(songId, songName, albumName, artistName, duration, albumId, false, artistId, uri, getPlayCount(songId), rating);
                        } else {
                            SQLiteDatabase writableDatabase = getWritableDatabase();
                            ContentValues contentValues = new ContentValues(2);
                            writableDatabase.beginTransaction();
                            contentValues.put("songid", songId);
                            contentValues.put("rating", ((int) rating) * 10);
                            writableDatabase.update("favourites", contentValues, "songid = ?", new String[]{String.valueOf(songId)});
                            writableDatabase.setTransactionSuccessful();
                            writableDatabase.endTransaction();
                        }
                    }
                }
            }
        }
    }

    /**
     * When the song is not flagged, including when no row exists, saveFavourite rebuilds the row
     * with the flag on and the stored play count and rating kept, which also moves timeplayed to
     * now; otherwise only is_favourite is cleared and the row stays.
     */
    public void toggleFavourite(Long songId, String songName, String albumName, String artistName,
                                long duration, long albumId, long artistId, String uri) {
        if (!isFavourite(songId)) {
            saveFavourite(songId, songName, albumName, artistName, duration, albumId, true, artistId, uri, false);
        } else {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues(2);
            writableDatabase.beginTransaction();
            contentValues.put("songid", songId);
            contentValues.put("is_favourite", 0);
            writableDatabase.update("favourites", contentValues, "songid = ?", new String[] { String.valueOf(songId) });
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS favourites (songid LONG NOT NULL,songname TEXT NOT NULL,albumname TEXT NOT NULL,artistname TEXT NOT NULL,playcount LONG NOT NULL,duration LONG NOT NULL,path TEXT NOT NULL,album_id LONG NOT NULL, artist_id LONG NOT NULL, is_favourite INTEGER DEFAULT 0, timeplayed LONG NOT NULL, rating INTEGER DEFAULT 0);");
    }

    /**
     * Any upgrade drops and recreates the table, so all stored play counts, flags and ratings are
     * lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favourites");
        db.execSQL("CREATE TABLE IF NOT EXISTS favourites (songid LONG NOT NULL,songname TEXT NOT NULL,albumname TEXT NOT NULL,artistname TEXT NOT NULL,playcount LONG NOT NULL,duration LONG NOT NULL,path TEXT NOT NULL,album_id LONG NOT NULL, artist_id LONG NOT NULL, is_favourite INTEGER DEFAULT 0, timeplayed LONG NOT NULL, rating INTEGER DEFAULT 0);");
    }

    /**
     * Needs all three names non-null and a non-null songId, which is unboxed for the comparison.
     * It reads the stored play count and rating, raises the count by one when incrementPlayCount
     * is set, and hands everything to replaceFavourite; a negative id starts from zero plays and
     * rating 0.
     */
    public void saveFavourite(Long songId, String songName, String albumName, String artistName,
                              long duration, long albumId, boolean isFavourite, long artistId,
                              String uri, boolean incrementPlayCount) {
        if (songName != null) {
            if (albumName != null) {
                if (artistName != null) {
                    PlayStats stats;
                    if (songId <= -1L) {
                        stats = new PlayStats(0L, 0.0f);
                    } else {
                        Cursor query = getReadableDatabase().query("favourites", new String[] { "songid", "playcount", "rating" }, "songid=?", new String[] { String.valueOf(songId) }, null, null, null, null);
                        if (query != null && query.moveToFirst()) {
                            long storedPlayCount = query.getLong(query.getColumnIndexOrThrow("playcount"));
                            // Integer division runs before the float conversion, so a stored 30
                            // reads back as 3.0 and replaceFavourite stores 30 again.
                            float storedRating = query.getInt(query.getColumnIndexOrThrow("rating")) / 10;
                            query.close();
                            stats = new PlayStats(storedPlayCount, storedRating);
                        } else {
                            if (query != null) {
                                query.close();
                            }
                            stats = new PlayStats(0L, 0.0f);
                        }
                    }
                    long playCount = stats.playCount;
                    // Example: a stored 4 becomes 5 when incrementPlayCount is true and stays 4
                    // otherwise.
                    long newPlayCount = incrementPlayCount ? playCount + 1 : playCount;
                    replaceFavourite(songId, songName, albumName, artistName, duration, albumId, isFavourite, artistId, uri, newPlayCount, stats.rating);
                }
            }
        }
    }

    /**
     * Returns 0 for a negative id or a missing row, so a missing row and a row with zero plays
     * look the same.
     */
    public long getPlayCount(Long songId) {
        if (songId <= -1L) {
            return 0L;
        }
        Cursor query = getReadableDatabase().query("favourites", new String[] { "songid", "playcount" }, "songid=?", new String[] { String.valueOf(songId) }, null, null, null, null);
        if (query != null && query.moveToFirst()) {
            long playCount = query.getLong(query.getColumnIndexOrThrow("playcount"));
            query.close();
            return playCount;
        }
        if (query != null) {
            query.close();
        }
        return 0L;
    }

    /**
     * Acts as an existence check: the stored id when a row matches, otherwise null, which also
     * covers a negative id and a SQLException while opening or querying.
     */
    public Long findSongId(Long songId) {
        SQLiteDatabase readableDatabase;
        Cursor cursor;
        if (songId <= -1L) {
            return null;
        }
        try {
            readableDatabase = getReadableDatabase();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            return null;
        }
        String[] projection = { "songid", "songname", "albumname", "artistname", "playcount", "duration", "album_id" };
        String[] selectionArgs = { String.valueOf(songId) };
        try {
            cursor = readableDatabase.query("favourites", projection,
                    "songid=?", selectionArgs, null, null, null, null);
        } catch (SQLException sqlException2) {
            sqlException2.printStackTrace();
            return null;
        }
        if (cursor != null && cursor.moveToFirst()) {
            Long result = cursor.getLong(cursor.getColumnIndexOrThrow("songid"));
            cursor.close();
            return result;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public void recordPlay(Long songId, String songName, String albumName, String artistName,
                           long duration, long albumId, long artistId, String uri) {
        // If any of the five values is null the play is not recorded at all.
        if (songId != null && songName != null && albumName != null && artistName != null && uri != null) {
            if (findSongId(songId) == null) {
                // Without a row, saveFavourite builds one whose play count goes from the stored 0
                // to 1, with the flag as isFavourite reports it.
                saveFavourite(songId, songName, albumName, artistName, duration, albumId,
                        isFavourite(songId), artistId, uri, true);
                return;
            }
            long playCount = getPlayCount(songId);
            // Both branches add one: 0 becomes 1, 4 becomes 5.
            long newPlayCount = playCount == 0 ? 1 : playCount + 1;
            // Updating in place keeps the names, flag and rating and refreshes only playcount and
            // timeplayed.
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues(3);
            db.beginTransaction();
            values.put("songid", songId);
            values.put("playcount", newPlayCount);
            values.put("timeplayed", System.currentTimeMillis());
            db.update("favourites", values, "songid = ?", new String[] { String.valueOf(songId) });
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * True only when a row exists and is_favourite is exactly 1; a negative id, a caught exception
     * while opening, querying or moving the cursor, or a missing row all give false.
     */
    public boolean isFavourite(Long songId) {
        SQLiteDatabase readableDatabase;
        Cursor query;
        if (songId <= -1L) {
            return false;
        }
        try {
            readableDatabase = getReadableDatabase();
        } catch (SQLException e) {
            return false;
        }
        String[] projection = { "songid", "is_favourite" };
        String[] selectionArgs = { String.valueOf(songId) };
        try {
            query = readableDatabase.query("favourites", projection,
                    "songid=?", selectionArgs, null, null, null, null);
        } catch (SQLiteException e) {
            return false;
        }
        if (query != null) {
            boolean moveToFirst = false;
            try {
                moveToFirst = query.moveToFirst();
            } catch (Exception ignore) {
            }
            if (moveToFirst) {
                int flag = query.getInt(query.getColumnIndexOrThrow("is_favourite"));
                query.close();
                return flag == 1;
            }
        }
        if (query != null) {
            query.close();
        }
        return false;
    }

    /**
     * Clears playcount to 0 while keeping timeplayed, flag and rating; a song without a row stays
     * without one.
     */
    public void resetPlayCount(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues(2);
        db.beginTransaction();
        values.put("songid", songId);
        values.put("playcount", 0);
        db.update("favourites", values, "songid = ?", new String[] { String.valueOf(songId) });
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Carries the stored play count and decoded rating from saveFavourite's lookup to
     * replaceFavourite.
     */
    public class PlayStats {
        public long playCount;
        public float rating;

        public PlayStats(Long playCount, float rating) {
            this.playCount = playCount;
            this.rating = rating;
        }
    }
}
