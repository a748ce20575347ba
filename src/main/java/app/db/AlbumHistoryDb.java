/*
 * Opens albumhistory.db at schema version 2 and defines its one table, albumhistory, whose rows
 * hold album details and a timeplayed value; getInstance hands out a shared helper.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlbumHistoryDb extends SQLiteOpenHelper {
    private static AlbumHistoryDb instance;

    public AlbumHistoryDb(Context context) {
        super(context, "albumhistory.db", null, 2);
    }

    /**
     * Synchronized lazy creation on the application context, so the shared helper does not keep
     * the caller's Activity alive.
     */
    public final static synchronized AlbumHistoryDb getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumHistoryDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS albumhistory (albumid LONG NOT NULL,itemname TEXT NOT NULL,artistname TEXT NOT NULL,albumsongcount TEXT NOT NULL,path TEXT NOT NULL,albumyear TEXT,timeplayed LONG NOT NULL);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table before recreating it, discarding all stored album history.
        db.execSQL("DROP TABLE IF EXISTS albumhistory");
        db.execSQL("CREATE TABLE IF NOT EXISTS albumhistory (albumid LONG NOT NULL,itemname TEXT NOT NULL,artistname TEXT NOT NULL,albumsongcount TEXT NOT NULL,path TEXT NOT NULL,albumyear TEXT,timeplayed LONG NOT NULL);");
    }
}
