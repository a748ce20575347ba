/*
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric does not have. Not app code:
 * it serves runs and tests only. It keeps the MediaStore audio tables in SQLite (audio media, albums, artists, genres
 * and their members, playlists and their members, the legacy "search/fancy" view, files, album art and images) under
 * the content URIs and column names of android.provider.MediaStore (album art as MediaStore had it before Android 10),
 * with only the routes and operations the app calls. MediaScanner fills it from real audio files.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key, artist, artist_id,"
            + " artist_key, album, album_id, album_key, album_artist, composer, duration, track, year, date_added,"
            + " date_modified, is_music, is_podcast, is_ringtone, is_alarm, is_notification, bookmark, media_type";

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 5, ARTIST_ALBUMS = 7, GENRES = 8,
            GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLIST_MEMBERS = 13, PLAYLIST_MEMBER_ID = 14, ALBUM_ART = 15,
            SEARCH = 16, FILES = 17, ALBUM_ARTS = 21, IMAGE_ID = 22;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[][] paths = {{"audio/media", "1"}, {"audio/media/#", "2"}, {"audio/albums", "3"}, {"audio/artists", "5"},
                {"audio/artists/#/albums", "7"}, {"audio/genres", "8"}, {"audio/genres/#/members", "10"},
                {"audio/playlists", "11"}, {"audio/playlists/#/members", "13"}, {"audio/playlists/#/members/#", "14"},
                {"audio/albumart", "21"}, {"audio/albumart/#", "15"}, {"audio/search/fancy", "16"}, {"audio/search/fancy/*", "16"},
                {"file", "17"}, {"images/media/#", "22"}};
        for (String volume : new String[]{"external", "external_primary"})
            for (String[] p : paths) MATCHER.addURI("media", volume + "/" + p[0], Integer.parseInt(p[1]));
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                        + " _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER,"
                        + " artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT,"
                        + " composer TEXT, duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0,"
                        + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " bookmark INTEGER, media_type INTEGER DEFAULT 2)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                        + " date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
                        + " play_order INTEGER)");
                db.execSQL("CREATE TABLE album_art (_id INTEGER PRIMARY KEY, album_id INTEGER, _data TEXT)");
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT)");
                db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, max(artist) AS artist,"
                        + " max(artist_id) AS artist_id, max(album_artist) AS album_artist, count(*) AS numsongs,"
                        + " min(year) AS minyear, max(year) AS maxyear, NULL AS album_art, album_id"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                        + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio._id AS _id, audio._id AS audio_id, genre_id, "
                        + AUDIO_COLUMNS + " FROM audio JOIN genres_map ON audio._id = genres_map.audio_id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT playlists_map._id AS _id, audio_id, playlist_id,"
                        + " play_order, " + AUDIO_COLUMNS + " FROM playlists_map JOIN audio ON audio._id = audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The database, for MediaScanner. */
    SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        List<String> segments = uri.getPathSegments();
        String table;
        String where = null;
        List<String> args = new ArrayList<>();
        switch (match) {
            case AUDIO: case FILES: table = "audio"; break;
            case ALBUMS: table = "album_info"; break;
            case ARTISTS: table = "artist_info"; break;
            case ARTIST_ALBUMS:
                table = "(SELECT album_info.*, (SELECT count(*) FROM audio WHERE audio.album_id = album_info._id"
                        + " AND audio.artist_id = ?) AS numsongs_by_artist FROM album_info WHERE _id IN"
                        + " (SELECT album_id FROM audio WHERE artist_id = ?))";
                args.add(segments.get(3));
                args.add(segments.get(3));
                break;
            case GENRES: table = "genres"; break;
            case GENRE_MEMBERS: table = "genre_members"; where = "genre_id = ?"; args.add(segments.get(3)); break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST_MEMBERS: table = "playlist_members"; where = "playlist_id = ?"; args.add(segments.get(3)); break;
            case SEARCH:
                String like = "%" + (segments.size() > 4 ? segments.get(4) : "") + "%";
                table = "(SELECT _id, 'artist' AS mime_type, artist, NULL AS album, NULL AS title, NULL AS album_id,"
                        + " number_of_albums AS data1, number_of_tracks AS data2, 1 AS is_music, artist_key AS grp"
                        + " FROM artist_info WHERE artist LIKE ?"
                        + " UNION ALL SELECT _id, 'album', artist, album, NULL, _id, numsongs, NULL, 1, album_key"
                        + " FROM album_info WHERE album LIKE ?"
                        + " UNION ALL SELECT _id, mime_type, artist, album, title, album_id, NULL, NULL, is_music, title_key"
                        + " FROM audio WHERE title LIKE ? OR artist LIKE ? OR album LIKE ?)";
                for (int i = 0; i < 5; i++) args.add(like);
                break;
            case IMAGE_ID: table = "images"; where = "_id = ?"; args.add(segments.get(3)); break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        String sql = builder.buildQuery(projection, combine(where, selection), null, null, sortOrder, uri.getQueryParameter("limit"));
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> segments = uri.getPathSegments();
        long id;
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                values = new ContentValues(values);
                long now = System.currentTimeMillis() / 1000;
                if (!values.containsKey("date_added")) values.put("date_added", now);
                values.put("date_modified", now);
                id = db.insert("playlists", null, values);
                break;
            case PLAYLIST_MEMBERS:
                values = new ContentValues(values);
                values.put("playlist_id", Long.parseLong(segments.get(3)));
                if (!values.containsKey("play_order"))
                    values.put("play_order", count(db, "playlists_map", "playlist_id = ?", segments.get(3)));
                id = db.insert("playlists_map", null, values);
                break;
            case ALBUM_ARTS: id = db.insert("album_art", null, values); break;
            default: throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = 0;
            for (ContentValues v : values) if (insert(uri, v) != null) count++;
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> segments = uri.getPathSegments();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO: {
                List<String> ids = new ArrayList<>();
                try (Cursor c = db.query("audio", new String[]{"_id"}, selection, selectionArgs, null, null, null)) {
                    while (c.moveToNext()) ids.add(c.getString(0));
                }
                count = db.delete("audio", selection, selectionArgs);
                for (String id : ids) {
                    db.delete("playlists_map", "audio_id = ?", new String[]{id});
                    db.delete("genres_map", "audio_id = ?", new String[]{id});
                }
                break;
            }
            case PLAYLISTS: {
                List<String> ids = new ArrayList<>();
                try (Cursor c = db.query("playlists", new String[]{"_id"}, selection, selectionArgs, null, null, null)) {
                    while (c.moveToNext()) ids.add(c.getString(0));
                }
                count = db.delete("playlists", selection, selectionArgs);
                for (String id : ids) db.delete("playlists_map", "playlist_id = ?", new String[]{id});
                break;
            }
            case PLAYLIST_MEMBERS:
                count = db.delete("playlists_map", combine("playlist_id = ?", selection), concat(segments.get(3), selectionArgs));
                renumber(db, segments.get(3));
                break;
            case ALBUM_ART:
                count = db.delete("album_art", combine("album_id = ?", selection), concat(segments.get(3), selectionArgs));
                break;
            default: throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> segments = uri.getPathSegments();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                values = new ContentValues(values);
                for (String name : new String[]{"album", "artist"}) {
                    if (values.containsKey(name)) {
                        // as the scanner files it, the song joins the album or artist of its new name
                        values.put(name + "_id", MediaScanner.idOf(db, name + "s", name, values.getAsString(name)));
                        values.put(name + "_key", MediaScanner.key(values.getAsString(name)));
                    }
                }
                count = db.update("audio", values, combine("_id = ?", selection), concat(uri.getLastPathSegment(), selectionArgs));
                break;
            case PLAYLISTS:
                values = new ContentValues(values);
                values.put("date_modified", System.currentTimeMillis() / 1000);
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            case PLAYLIST_MEMBER_ID:
                // Members.moveItem: the member at position from (the last segment) moves to play_order
                count = move(db, segments.get(3), Integer.parseInt(segments.get(5)), values.getAsInteger("play_order"));
                break;
            default: throw new UnsupportedOperationException("Cannot update " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** An image's file; album art: the file stored for the album, else the artwork embedded in its first track. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) == IMAGE_ID) {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c.moveToFirst()) return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        if (MATCHER.match(uri) != ALBUM_ART) throw new FileNotFoundException(uri.toString());
        try (Cursor c = helper.getReadableDatabase().query("album_art", new String[]{"_data"}, "album_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, "_id DESC", "1")) {
            if (c.moveToFirst() && new File(c.getString(0)).isFile())
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        String path = null;
        try (Cursor c = helper.getReadableDatabase().query("audio", new String[]{"_data"}, "album_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, "track", "1")) {
            if (c.moveToFirst()) path = c.getString(0);
        }
        byte[] art = path == null ? null : MediaScanner.embeddedArt(new File(path));
        if (art == null) throw new FileNotFoundException("No album art for " + uri);
        File file = new File(getContext().getCacheDir(), "albumart-" + uri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(art);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Moves the member at position from to position to, shifting the members in between. */
    private int move(SQLiteDatabase db, String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.query("playlists_map", new String[]{"_id"}, "playlist_id = ?", new String[]{playlistId},
                null, null, "play_order")) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return 0;
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("play_order", i);
            db.update("playlists_map", v, "_id = ?", new String[]{String.valueOf(ids.get(i))});
        }
        return 1;
    }

    private void renumber(SQLiteDatabase db, String playlistId) {
        move(db, playlistId, 0, 0);
    }

    private static long count(SQLiteDatabase db, String table, String where, String arg) {
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + " WHERE " + where, new String[]{arg})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private static String combine(String a, String b) {
        if (a == null || a.isEmpty()) return b == null || b.isEmpty() ? null : b;
        return b == null || b.isEmpty() ? a : "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String first, String[] rest) {
        List<String> all = new ArrayList<>();
        if (first != null) all.add(first);
        if (rest != null) all.addAll(Arrays.asList(rest));
        return all.toArray(new String[0]);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
