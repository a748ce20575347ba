/*
 * Reads songs, albums, artists, genres and playlists from the Android MediaStore through the
 * ContentResolver, and from the app's own "favourites" table, and turns the rows into id arrays or
 * model objects. The public entry points hand their filter to one of the private builders:
 * querySongIds, querySongs, queryAlbums or queryArtists. Each builder assembles a WHERE clause
 * from AppSettings (hiding short tracks, excluded path patterns, the is_music flag) plus the
 * caller's filter, then runs it through query2 and queryResolver. Playlist ids -1 to -5 stand for
 * built-in lists served from FavouriteStore, LastAddedStore or the favourites table instead of
 * MediaStore. After a query, rows whose path occurs in the ignore-all string, or whose file is
 * gone for database-backed lists, are dropped and arrays are trimmed to the rows kept.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DatabaseHelper;
import app.model.Album;
import app.model.Artist;
import app.model.Genre;
import app.model.Playlist;
import app.model.Song;
import app.prompt.ActivityLauncher;
import app.store.FavouriteStore;
import app.store.LastAddedStore;
import us.syvitro.marine.R;

public class MediaQuery {
    public static final int unset = 0;
    /**
     * Shared empty results handed back when a query yields no cursor or nothing to read. The same
     * instance is returned by every such call, so an element added to one by a caller would be
     * seen by every later caller that gets it.
     */
    private static final long[] emptyIds = new long[0];
    private static final List<Song> emptySongs = new ArrayList<>(0);
    private static final List<Album> emptyAlbums = new ArrayList<>(0);
    private static final List<Artist> emptyArtists = new ArrayList<>(0);
    private static final List<Playlist> emptyPlaylists = new ArrayList<>(0);
    private static final List<Genre> emptyGenres = new ArrayList<>(0);

    /**
     * Returns MediaStore ids whose _data starts with path, sorted by display name. Because the
     * pattern is path + "%", files in subfolders match too. Returns null, not an empty array, when
     * the cursor is null or empty or path is null, so callers must check for null.
     */
    public static long[] getSongIdsInFolder(final Context context, final String path) {
        String[] selectionValues = new String[]{path + "%"};
        final String[] projectionValues = new String[]{"_id", "_data", "_display_name"};
        // The ignore list is one string. A row is skipped when its full path occurs anywhere
        // inside it: if excluded contains the text /music/a.mp3, the row with that path is
        // dropped.
        String excluded = AppSettings.getInstance(context).getIgnoreAll(context);
        if(excluded==null)
            excluded="";
        String selectionstatement = "_data LIKE ?";
        Cursor cursor = MediaQuery.query2(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionValues, selectionstatement, selectionValues, "_display_name");
        long[] filelist = null;
        if (cursor != null && cursor.getCount() != 0 && path != null) {
            // The array is sized to the full row count before any row is skipped; the unused tail
            // is cut off by the copyOf below.
            filelist = new long[cursor.getCount()];
            int cursorcolumnindex = cursor.getColumnIndex("_id");
            int i = 0;
            while (cursor.moveToNext()) {
                boolean j = false;
                // Column 1 is _data, by the order of projectionValues.
                String mpath =cursor.getString(1);
                if(mpath!=null&&excluded.contains(mpath)) {
                    j = true;
                }
                if(j){
                    continue;
                }
                filelist[i] = cursor.getLong(cursorcolumnindex);
                i++;
            }
            cursor.close();
            // Trims to the rows kept. For example, 5 rows with 2 of them ignored leaves i at 3,
            // giving an array of length 3.
            filelist = Arrays.copyOf(filelist, i);
        } else if (cursor != null) {
            cursor.close();
        }
        return filelist;
    }

    /**
     * The album id goes in the third slot of querySongIds, which also switches the sort to the
     * album-song order from AppSettings.
     */
    public static long[] getSongIdsByAlbum(Context context, Long albumId) {
        return MediaQuery.querySongIds(context, null, albumId, null, null, null, null, null, null, null);
    }

    public static long[] getSongIdsByArtist(Context context, Long artistId) {
        return MediaQuery.querySongIds(context, null, null, artistId, null, null, null, null, null, null);
    }

    /**
     * The genre goes to the genre members URI with a null selection, so short-track, exclude and
     * is_music clauses are not applied there; only the ignore-all check filters rows.
     */
    public static long[] getSongIdsByGenre(Context context, Long genreId) {
        return MediaQuery.querySongIds(context, null, null, null, null, genreId, null, null, null, null);
    }


    /**
     * Maps a playlist id to song ids. A null id gives null. -1 is favourites, -2 last added, -3
     * most played, -4 recently played and -5 top rated. Any other value is read from MediaStore
     * playlist members.
     */
    public static long[] getSongIdsByPlaylist(Context context, Long playlistId) {
        // Kept as the result for -3, -4 and -5 when their cursor comes back null, so those cases
        // give an empty array rather than null.
        long[] songIds = MediaQuery.emptyIds;
        if (playlistId == null) {
            return null;
        }

        if (playlistId.longValue() == -1L) {
            return MediaQuery.getFavouriteIds(context);
        }
        if (playlistId.longValue() == -2L) {
            return MediaQuery.getLastAddedIds(context);
        }
        if (playlistId.longValue() == -3L) {
            // A limit of 0 leaves out the LIMIT clause, so the whole list is read; readIds then
            // drops rows whose file no longer exists.
            Cursor cursor = MediaQuery.getMostPlayedCursor(context, 0);
            if (cursor != null) {
                songIds = MediaQuery.readIds(cursor);
                cursor.close();
            }
            return songIds;
        } else if (playlistId.longValue() == -4L) {
            Cursor cursor = MediaQuery.getRecentlyPlayedCursor(context, 0);
            if (cursor != null) {
                songIds = MediaQuery.readIds(cursor);
                cursor.close();
            }
            return songIds;
        } else if (playlistId.longValue() == -5L) {
            Cursor cursor = MediaQuery.getTopRatedCursor(context, 0);
            if (cursor != null) {
                songIds = MediaQuery.readIds(cursor);
                cursor.close();
            }
            return songIds;
        } else {
            // Every remaining id goes here, including 0 and negatives below -5, and is looked up
            // as a MediaStore playlist in play_order.
            return MediaQuery.querySongIds(context, null, null, null, playlistId, null, null, null, null, null);
        }

    }

    /**
     * Copies each song's id in list iteration order; a null list gives null and an empty list
     * gives a zero-length array.
     */
    public static long[] songsToIds(List<Song> songs) {
        if (songs == null) {
            return null;
        }
        long[] ids = new long[songs.size()];
        int index = 0;

        for (Song song : songs) {
            ids[index] = song.getSongId();
            index++;
        }
        return ids;
    }

    /**
     * The primitive is boxed to a Long that is never null, so this always reaches the album branch
     * of querySongIds.
     */
    public static long[] getSongIdsByAlbumId(Context context, long albumId) {
        return getSongIdsByAlbum(context, albumId);
    }

    public static long[] getSongIdsByArtistId(Context context, long artistId) {
        return getSongIdsByArtist(context, artistId);
    }

    /**
     * Boxed to a non-null Long, so negative ids still reach the built-in playlist branches.
     */
    public static long[] getSongIdsByPlaylistId(Context context, long playlistId) {
        return getSongIdsByPlaylist(context, playlistId);
    }


    /**
     * Builds "album_id IN (...)" from the selected albums only and passes it as albumSelection,
     * the ninth argument. For albums 3 (selected), 5 (not selected) and 7 (selected), the clause
     * is "album_id IN (3,7)". The list must not be null.
     */
    public static long[] getSongIdsByAlbums(final Context context, final List<Album> albums) {
        final StringBuilder builder = new StringBuilder();
        builder.append("album_id");
        builder.append(" IN (");

        final int n = albums.size();
        for (int j = 0; j < n; ++j) {
            if (albums.get(j).isSelected()) {
                builder.append(albums.get(j).getAlbumId());
                builder.append(",");
            }
        }
        // Deletes the trailing comma only when at least one id was appended. With nothing
        // selected, the last character is '(' and the clause becomes "album_id IN ()".
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        final String mSection = builder.toString();
        final long[] songIdsByAlbums = MediaQuery.querySongIds(context, null, null, null, null, null, null, null, mSection, null);
        return songIdsByAlbums;
    }


    /**
     * Same IN-list technique over song ids, built from selected songs only. The clause goes in the
     * songSelection slot, which querySongIds checks before every other filter and which sorts by
     * the album-song order.
     */
    public static long[] getSongIdsByIds(final Context context, final List<Song> songs) {
        final StringBuilder builder = new StringBuilder();
        builder.append("_id");
        builder.append(" IN (");

        final int n = songs.size();
        for (int j = 0; j < n; ++j) {
            if (songs.get(j).isSelected()) {
                builder.append(songs.get(j).getSongId());
                builder.append(",");
            }
        }
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        final String sectionId = builder.toString();
        final long[] songIdsByAlbums = MediaQuery.querySongIds(context, null, null, null, null, null, sectionId, null, null, null);
        return songIdsByAlbums;
    }

    /**
     * Index-based copy of the song ids in list order; a null list gives null.
     */
    public static long[] songsToIdArray(List<Song> songs) {
        if (songs == null) {
            return null;
        }

        long[] ids = new long[songs.size()];
        for (int i = 0, songsSize = songs.size(); i < songsSize; i++) {
            ids[i] = songs.get(i).getSongId();
        }

        return ids;
    }

    /**
     * Builds "artist_id IN (...)" from selected artists and passes it as artistSelection, the last
     * argument. That slot is checked only when no earlier filter in querySongIds is set.
     */
    public static long[] getSongIdsByArtists(final Context context, final List<Artist> mArtists) {
        final StringBuilder builder = new StringBuilder();
        builder.append("artist_id");
        builder.append(" IN (");
        for (int n = mArtists.size(), i = 0; i < n; ++i) {
            if (mArtists.get(i).isSelected()) {
                builder.append(mArtists.get(i).getArtistId());
                builder.append(",");
            }
        }
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        final String mSection = builder.toString();
        final long[] songsByArtists = MediaQuery.querySongIds(context, null, null, null, null, null, null, null, null, mSection);
        return songsByArtists;
    }

    /**
     * Reads favourites rows with playcount above 0, highest first. A limit of 0 or less means no
     * limit. Returns null if opening the database or the query throws, and the caller owns and
     * must close any cursor returned.
     */
    public static Cursor getMostPlayedCursor(Context context, int limit) {
        String limitStr = null;
        if (limit > 0) {
            // Turns the int into the LIMIT text SQLite expects, e.g. 25 becomes "25".
            limitStr = "" + limit;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            // songid is aliased as _id so the cursor has an _id column at index 0.
            // getPlaylistSongs depends on the positions here: 0 id, 2 songname, 3 albumname, 4
            // artistname, 6 duration.
            cursor = db.query("favourites",
                    new String[]{"songid as _id",
                            "songid",
                            "songname",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "path"
                    },
                    "playcount > ?",
                    new String[]{"0"},
                    null, null,
                    "playcount DESC", limitStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Same shape as getMostPlayedCursor, but keeps rows with timeplayed above 0, newest first. It
     * adds timeplayed as a twelfth column, so the positions of the first eleven columns are
     * unchanged.
     */
    public static Cursor getRecentlyPlayedCursor(Context context, int limit) {
        String limitStr = null;
        if (limit > 0) {
            limitStr = "" + limit;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("favourites",
                    new String[]{"songid as _id",
                            "songid",
                            "songname",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "path",
                            "timeplayed",
                    },
                    "timeplayed > ?",
                    new String[]{"0"},
                    null, null,
                    "timeplayed DESC", limitStr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Turns the FavouriteStore cursor into ids via readIds, which skips rows whose file is
     * missing. If the store gives no cursor, the result is the shared empty array.
     */
    public static long[] getFavouriteIds(final Context context) {
        long[] songs = MediaQuery.emptyIds;
        final Cursor cursor = FavouriteStore.getCursor(context);
        if (cursor != null) {
            songs = MediaQuery.readIds(cursor);
            cursor.close();
        }
        return songs;
    }

    /**
     * Collects the songid of every row whose path is null or names an existing file, then closes
     * the cursor. For 4 rows where one file was deleted, the result has length 3. If the cursor
     * lacks a songid or path column, a zero-length array is returned straight away.
     */
    public static long[] readIds(Cursor cursor) {
        long[] ids = new long[cursor.getCount()];
        // Positions on the first row. The loop then runs exactly getCount times and advances at
        // the end of each pass, including for skipped rows.
        cursor.moveToFirst();
        int cursorColumnIndex;
        int pathIndex;
        try {
            cursorColumnIndex = cursor.getColumnIndexOrThrow("songid");
            pathIndex = cursor.getColumnIndexOrThrow("path");
        } catch (Exception e) {
            return new long[0];
        }
        int n = 0;
        for (int i = 0; i < ids.length; ++i) {
            boolean good = true;
            String path = cursor.getString(pathIndex);
            // A null path is treated as usable, so rows without a stored path are kept unchecked.
            if (path != null) {
                File f = new File(path);
                if (!f.exists()) {
                    good = false;
                }
            }
            if (good) {
                ids[n++] = cursor.getLong(cursorColumnIndex);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return Arrays.copyOf(ids, n);
    }

    /**
     * Reads column 0 of every LastAddedStore row as the id, with no file-existence check. The
     * cursor starts before the first row, so moveToNext comes before each read.
     */
    public static long[] getLastAddedIds(final Context context) {
        long[] songs = MediaQuery.emptyIds;
        final Cursor cursor = LastAddedStore.getCursor(context);
        if (cursor != null) {
            songs = new long[cursor.getCount()];
            for (int i = 0; i < songs.length; ++i) {
                cursor.moveToNext();
                songs[i] = cursor.getLong(0);
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * Same shape as getMostPlayedCursor, but keeps rows with rating above 0, highest first, and
     * adds rating as the last column.
     */
    public static Cursor getTopRatedCursor(Context context, int limit) {
        String limitStr = null;
        if (limit > 0) {
            limitStr = "" + limit;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("favourites",
                    new String[]{"songid as _id",
                            "songid",
                            "songname",
                            "albumname",
                            "artistname",
                            "playcount",
                            "duration",
                            "album_id",
                            "is_favourite",
                            "artist_id",
                            "path",
                            "rating"
                    },
                    "rating > ?", new String[]{"0"}, null, null,
                    "rating DESC", limitStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }


    /**
     * Picks the plural variant of resource code that fits quantity and passes quantity as the only
     * format argument.
     */
    public static String formatQuantity(Context context, int code, int quantity) {
        final String resultOut = context.getResources().getQuantityString(code, quantity, new Object[]{quantity});
        return resultOut;
    }

    /**
     * Runs a ContentResolver query and turns every failure into null, so callers only need a null
     * check. A SecurityException, such as missing storage permission, also shows a toast with
     * permission_storage_msg.
     */
    public static Cursor queryResolver(final Context context, final ContentResolver contentResolver, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        try {
            final Cursor query = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            return query;
        } catch (SQLException ex) {
            return null;
        } catch (SecurityException ex) {
            // The toast is posted to the main looper, so this method can be called from a worker
            // thread without touching the UI from that thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.showResourceToast(context, R.string.permission_storage_msg);
                }
            });
            return null;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Shortcut that takes the resolver from context; every MediaStore read in this class goes
     * through it or through queryResolver.
     */
    public static Cursor query2(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        return queryResolver(context, resolver, uri, projection, selection, selectionArgs, sortOrder);
    }


    /**
     * Returns null, not an empty list, for a null or negative artistId. Otherwise it lists that
     * artist's albums, keeping only rows whose display artist equals artistName when a name is
     * given.
     */
    public static List<Album> getAlbumsByArtist(Context context, Long artistId, String artistName) {
        if (artistId != null && artistId >= 0) {
            return MediaQuery.queryAlbums(context, null, artistId, null, artistName, null, 0);
        }
        return null;
    }


    /**
     * Lists albums whose title contains query, capped at limit when limit is above 0.
     */
    public static List<Album> searchAlbums(Context context, String query, int limit) {
        return MediaQuery.queryAlbums(context, null, null, null, null, query, limit);
    }

    /**
     * Builds the album list. With artistId, the artist-specific albums URI limits the rows and no
     * selection is passed. Otherwise the Albums table is queried, filtered by albumName if given.
     * Each row becomes an Album with its art URI; artistName, when set, drops rows whose display
     * artist differs.
     */
    private static List<Album> queryAlbums(Context context, Long albumId, Long artistId, Long playlistId, String artistName, String albumName, int limit) {
        String[] selectionArgs = null;
        String selectionstatement = null;
        String mSortOrder = "album_key";
        SharedPreferences preferences = AppSettings.getInstance(context).getPrefs();
        if (preferences != null) {
            // The sort comes from the album_sort_order preference, default album_key, and goes
            // into ORDER BY unchanged.
            mSortOrder = preferences.getString("album_sort_order", "album_key");
        }
        // artistId takes precedence; albumName is used only when no artist is given.
        if (artistId != null) {
            selectionArgs = new String[]{artistId.toString()};
            selectionstatement = "artist_id = ?";
        } else if (albumName != null) {
            selectionstatement = "album LIKE ?";
            // The name is wrapped in % for a substring match: "blue" matches an album titled "Kind
            // of Blue", since SQLite LIKE ignores ASCII case by default.
            selectionArgs = new String[]{"%" + albumName + "%"};
        }

        final String[] mAlbumProjection = {"_id", "artist", "album", "numsongs"};
        // This projection adds minyear and numsongs_by_artist and is used only with the per-artist
        // albums URI.
        final String[] extras = {"_id", "artist", "album", "numsongs", "minyear", "numsongs_by_artist"};

        Cursor cursor;
        if (artistId != null) {
            cursor = MediaQuery.query2(context, MediaStore.Audio.Artists.Albums.getContentUri("external", artistId), extras, null, null, mSortOrder);
        } else {
            cursor = MediaQuery.query2(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, mAlbumProjection, selectionstatement, selectionArgs, mSortOrder);
        }
        if (cursor == null) {
            return MediaQuery.emptyAlbums;
        }


        int albumIdColumn = cursor.getColumnIndex("_id");
        int artistColumn = cursor.getColumnIndex("artist");
        int albumColumn = cursor.getColumnIndex("album");
        int noofsongsColumn = cursor.getColumnIndex("numsongs");
        int noofsongscolumnbyartist = 0;
        if (artistId != null) {
            noofsongscolumnbyartist = cursor.getColumnIndex("numsongs_by_artist");
        }
        List<Album> outputList = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            // Checked before adding, so at most limit albums are returned; a limit of 0 or less
            // means no cap.
            if (limit > 0 && outputList.size() >= limit)
                break;
            String ar = ActivityLauncher.getStringOrEmpty(cursor, artistColumn);
            // A null or "<unknown>" artist (any case) is shown as "Unknown Artist". The artistName
            // filter compares against this replaced value, so passing "Unknown Artist" keeps those
            // rows.
            String tempArtistName = "Unknown Artist";
            if (ar != null && !ar.equalsIgnoreCase("<unknown>")) {
                tempArtistName = ar;
            }
            if (artistName != null) {
                if (!tempArtistName.equals(artistName)) {
                    continue;
                }
            }
            Album album = new Album(ActivityLauncher.getLongOrZero(cursor, albumIdColumn));
            album.setArtist(tempArtistName);
            album.setAlbum(ActivityLauncher.getStringOrEmpty(cursor, albumColumn));
            album.setNumberOfSongs(ActivityLauncher.getIntOrZero(cursor, noofsongsColumn));
            if (artistId != null) {
                album.setNumberOfSongsByArtist(ActivityLauncher.getIntOrZero(cursor, noofsongscolumnbyartist));
            }
            String albumArtUri = "content://media/external/audio/albumart";
            Uri sArtworkUri = Uri.parse(albumArtUri);
            album.setAlbumArtUri(ContentUris.withAppendedId(sArtworkUri, album.getAlbumId()).toString());

            outputList.add(album);
        }
        cursor.close();
        return outputList;
    }


    public static List<Album> getAllAlbums(Context context) {

        // Every album, no filters and no limit, sorted by the album_sort_order preference.
        return MediaQuery.queryAlbums(context, null, null, null, null, null, 0);
    }


    /**
     * Lists artists from MediaStore, then reads one row per album from the Albums table to count
     * albums per artist. Those counts fill each Artist's album count and drive the album-artist
     * filter. Optional preferences hide unknown artists, artists with fewer than 3 tracks, and
     * artists credited on no album.
     */
    public static List<Artist> getAllArtists(Context context) {
        final String[] mArtistProjection = {"artist", "_id", "number_of_tracks"};
        // The sort comes from the artist_sort_order preference, default artist_key, and is passed
        // to ORDER BY unchanged.
        String sortOnderby = "artist_key";
        SharedPreferences preferences = AppSettings.getInstance(context).getPrefs();
        if (preferences != null) {
            sortOnderby = preferences.getString("artist_sort_order", "artist_key");
        }

        Cursor cursor = MediaQuery.query2(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, mArtistProjection, null, null, sortOnderby);
        if (cursor == null) {
            return MediaQuery.emptyArtists;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int artistColumn = cursor.getColumnIndex("artist");
        int trackcountColumn = cursor.getColumnIndex("number_of_tracks");

        List<Artist> outputList = new ArrayList<>(cursor.getCount());
        boolean filterAlbumArtist = AppSettings.getInstance(context).getBooleanPref("album_artist", false);
        boolean filterUnknown = AppSettings.getInstance(context).getBooleanPref("hide_unknown_artist", false);
        boolean filterSmall = AppSettings.getInstance(context).getBooleanPref("hide_small_artist", false);
        String[] projection = new String[]{"artist"};
        // The Albums table has one row per album, so counting how often each artist value appears
        // gives that artist's album count; two albums by X give X → 2.
        Cursor albumArtistCursor = query2(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, "artist");
        Map<String, Integer> countByAlbumArtist = new HashMap<>();
        // If the album query fails the map stays empty, so with album_artist on every artist is
        // filtered out, and with it off every artist gets an album count of 0.
        if (albumArtistCursor == null) {
            countByAlbumArtist = new HashMap<>();
        } else {
            int albumArtistIndex = albumArtistCursor.getColumnIndex("artist");
            Map<String, Integer> artistmap = new HashMap<>();
            while (albumArtistCursor.moveToNext()) {
                Integer artistCount = artistmap.get(ActivityLauncher.getStringOrEmpty(albumArtistCursor, albumArtistIndex));
                if (artistCount == null) {
                    artistmap.put(albumArtistCursor.getString(albumArtistIndex), 1);
                } else {
                    artistmap.put(albumArtistCursor.getString(albumArtistIndex), artistCount + 1);
                }
            }
            albumArtistCursor.close();
            countByAlbumArtist = artistmap;
        }
        while (cursor.moveToNext()) {
            String artistName = cursor.getString(artistColumn);
            int trackCount = ActivityLauncher.getIntOrZero(cursor, trackcountColumn);
            boolean skip = false;
            // A row is skipped if any enabled filter matches. For example, with hide_small_artist
            // on, an artist with 2 tracks is dropped, and with album_artist on, a name missing
            // from the album counts is dropped.
            if ((filterUnknown && artistName != null && artistName.equalsIgnoreCase("<unknown>")) ||
                    (filterSmall && trackCount < 3) ||
                    (filterAlbumArtist && countByAlbumArtist.get(artistName) == null)) {
                skip = true;
            }

            if (skip) {
                continue;
            }
            Artist artist = new Artist(ActivityLauncher.getLongOrZero(cursor, idColumn));
            artist.setName(artistName);
            // An artist that appears on no album row gets an album count of 0 rather than null.
            if (countByAlbumArtist.get(artistName) != null) {
                artist.setAlbumCount(countByAlbumArtist.get(artistName));
            } else {
                artist.setAlbumCount(0);
            }
            artist.setSongCount(trackCount);
            outputList.add(artist);
        }
        cursor.close();
        return outputList;
    }

    /**
     * Artist search by substring of the name, through queryArtists, capped at limit when limit is
     * above 0.
     */
    public static List<Artist> searchArtists(Context context, String query, int limit) {
        return MediaQuery.queryArtists(context, null, query, limit);
    }


    /**
     * Lists MediaStore playlists whose name contains query, or all of them when query is null,
     * sorted by name and capped at limit when limit is above 0. Member counts are not filled in
     * here.
     */
    public static List<Playlist> searchPlaylists(Context context, String query, int limit) {
        String[] selectionValues = null;
        String selectionStatement = null;

        if (query != null) {
            selectionStatement = "name LIKE ?";
            selectionValues = new String[]{"%" + query + "%"};
        }
        final String[] mPlaylistProjection = {"name", "_id", "_data"};
        Cursor cursor = MediaQuery.query2(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mPlaylistProjection, selectionStatement, selectionValues, "name");
        if (cursor == null) {
            return MediaQuery.emptyPlaylists;
        }

        int idColumn = cursor.getColumnIndex("_id");
        int nameColumn = cursor.getColumnIndex("name");
        int dataColumn = cursor.getColumnIndex("_data");
        List<Playlist> outputList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            if (limit > 0 && outputList.size() >= limit)
                break;
            Playlist song = new Playlist(cursor.getLong(idColumn));
            song.setName(cursor.getString(nameColumn));
            cursor.getString(dataColumn);
            outputList.add(song);
        }
        cursor.close();
        return outputList;
    }

    /**
     * Checks the storage permission first. Without it, shows a toast and returns null, so this
     * must run on a thread with a Looper when permission may be missing. With permission, returns
     * all song ids filtered only by AppSettings.
     */
    public static long[] getAllSongIds(Context context) {
        boolean isPermissionGranted = PermissionUtils.hasPermission(context, PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE);
        if (isPermissionGranted) {
            return MediaQuery.querySongIds(context, (Long) null, (Long) null, null, (Long) null, null, null, null, null, null);
        } else {
            Toast.makeText(context, "Permission Denied,Please open the app and grant the permission", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Central builder for song id arrays. It joins settings clauses (short tracks, excluded
     * patterns) with one caller filter, chosen in this order: songSelection, album and artist,
     * album, artist, playlist, genre, albumSelection, artistSelection. Then it adds is_music
     * unless all audio is shown, queries, and drops rows found in the ignore-all string.
     */
    private static long[] querySongIds(final Context context, final Long songId, final Long albumId, final Long artistId, final Long playlistId, final Long genreId, final String songSelection, final String extraSelection, final String albumSelection, final String artistSelection) {
        String selectionstatement = null;
        String excluded = AppSettings.getInstance(context).getIgnoreAll(context);
        if(excluded==null)
            excluded="";
        if (AppSettings.getInstance(context).isHideShortTracks())
            selectionstatement = "duration>= 45000";
        String excludecondition = null;
        String[] excludevalues = AppSettings.getInstance(context).buildExcludedList(context, null, null);
        if (excludevalues != null) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < excludevalues.length; i++) {

                builder.append("_data NOT LIKE ? ");
                if (i < excludevalues.length - 1) {
                    builder.append(" AND ");
                }


            }
            excludecondition = builder.toString();
            if (selectionstatement == null) {
                selectionstatement = excludecondition;
            } else {
                selectionstatement = selectionstatement + " AND " + excludecondition;
            }
        }
        final String[] projection = new String[]{"_id", "_data"};
        final String[] projection2 = new String[]{"audio_id", "_data"};
        String sortOrder = AppSettings.getInstance(context).getSongSortOrder();
        long[] outputIds = MediaQuery.emptyIds;

        if (songSelection != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
            if (selectionstatement != null)
                selectionstatement += " AND " + songSelection;
            else
                selectionstatement = songSelection;
        } else if (albumId != null && artistId != null) {
            if (selectionstatement != null)
                selectionstatement += " AND album_id = " + albumId.toString() + " AND " + "artist_id" + " = " + artistId.toString();
            else
                selectionstatement = "album_id = " + albumId.toString() + " AND " + "artist_id" + " = " + artistId.toString();
        } else if (albumId != null) {
            if (selectionstatement != null)
                selectionstatement += " AND album_id = " + albumId.toString();
            else
                selectionstatement = "album_id = " + albumId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (artistId != null) {
            if (selectionstatement != null)
                selectionstatement += " AND artist_id = " + artistId.toString();
            else
                selectionstatement = "artist_id = " + artistId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (playlistId != null) {
            // Only the sort is set here. The playlist filter comes from the members URI, not from
            // the selection.
            sortOrder = "play_order";
        } else if (genreId != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (albumSelection != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
            if (selectionstatement != null)
                selectionstatement += " AND " + albumSelection;
            else
                selectionstatement = albumSelection;
        } else if (artistSelection != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
            if (selectionstatement != null)
                selectionstatement += " AND " + artistSelection;
            else
                selectionstatement = artistSelection;
        }

        // When all audio is not shown, rows are limited to MediaStore's is_music=1. This clause is
        // appended last, after every other clause.
        if(!AppSettings.getInstance(context).isShowAllAudio()){
            if(selectionstatement!=null)
                selectionstatement += " AND is_music=1";
            else
                selectionstatement="is_music=1";
        }

        Cursor cursor;
        if (playlistId != null) {
            cursor = MediaQuery.query2(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection2, null, null, sortOrder);
        } else if (genreId != null) {
            cursor = MediaQuery.query2(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId), projection, null, null, sortOrder);
        } else {
            cursor = MediaQuery.query2(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selectionstatement, excludevalues, sortOrder);
        }

        if (cursor == null) {
            return outputIds;
        }

        // Playlist member rows have their own _id, so the song id comes from audio_id.
        final int idColumn = (playlistId != null) ? cursor.getColumnIndex("audio_id") : cursor.getColumnIndex("_id");
        final int pathColumn = cursor.getColumnIndex("_data");
        int size = cursor.getCount();
        // Sized to every row, then trimmed by copyOf to the count of rows kept.
        outputIds = new long[size];
        int i = 0;
        while (cursor.moveToNext()) {
            boolean good = true;
            String mpath = cursor.getString(pathColumn);
            if (mpath != null && excluded.contains(mpath)) {
                good = false;
            }
            if (good) {
                outputIds[i] = cursor.getLong(idColumn);
                i++;
            }
        }
        cursor.close();

        return Arrays.copyOf(outputIds, i);
    }


    /**
     * Queries the Artists table, filtered by a substring of artistName when given and sorted by
     * the artist_sort_order preference. Each row becomes an Artist with its album and track
     * counts, up to limit when limit is above 0.
     */
    private static List<Artist> queryArtists(Context context, Long artistId, String artistName, int limit) {
        String[] selectionArgs = null;
        String tempselectstatetment = null;
        final String[] mArtistPRojection = new String[]{"_id", "artist", "number_of_albums", "number_of_tracks"};

        String mSortOrder = "artist_key";
        SharedPreferences preferences = AppSettings.getInstance(context).getPrefs();
        if (preferences != null) {
            mSortOrder = preferences.getString("artist_sort_order", "artist_key");
        }

        if (artistName != null) {
            tempselectstatetment = "artist LIKE ?";
            selectionArgs = new String[]{"%" + artistName + "%"};
        }

        Cursor cursor = MediaQuery.query2(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, mArtistPRojection, tempselectstatetment, selectionArgs, mSortOrder);
        if (cursor == null) {
            return MediaQuery.emptyArtists;
        }
        List<Artist> list = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            if (limit > 0 && list.size() >= limit)
                break;
            // Columns are read by position, so 0 to 3 must stay in the order of mArtistPRojection:
            // _id, artist, number_of_albums, number_of_tracks.
            Artist artist = new Artist(cursor.getLong(0));
            artist.setName(cursor.getString(1));
            artist.setAlbumCount(cursor.getInt(2));
            artist.setSongCount(cursor.getInt(3));
            list.add(artist);
        }
        cursor.close();
        return list;
    }

    /**
     * Lists genres with a non-empty name, sorted by name, and counts each genre's songs with one
     * members query per genre. Genres with no members, or whose members query fails, are kept only
     * when show_empty_genre is on, with a count of 0.
     */
    public static List<Genre> getAllGenres(Context context) {
        Genre genre = null;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        final String[] mGenreProjection = {"_id", "name"};
        cursor = MediaQuery.query2(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, mGenreProjection, "name != ''", null, "name");
        if (cursor == null) {
            return MediaQuery.emptyGenres;
        }
        List<Genre> genreList = new ArrayList<Genre>(cursor.getCount());

        final String[] mSongProjection = {"_display_name"};
        boolean showEmpty = AppSettings.getInstance(context).getBooleanPref("show_empty_genre", false);


        while (cursor.moveToNext()) {
            genre = new Genre(cursor.getLong(0));
            genre.setName(cursor.getString(1));
            Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",
                    cursor.getLong(0));

            Cursor songCursor = null;
            try {
                // Calls the resolver directly instead of queryResolver; any exception is printed
                // and the genre is treated as empty.
                songCursor = contentResolver.query(uri, mSongProjection, null, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (songCursor != null && songCursor.getCount() != 0) {
                genre.setCount(songCursor.getCount());
                genreList.add(genre);
                songCursor.close();
            } else {
                genre.setCount(0);
                if (songCursor != null)
                    songCursor.close();
                if (showEmpty)
                    genreList.add(genre);
            }
        }

        try {
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return genreList;
    }

    /**
     * Builds the playlist screen list. Favourites (-1) and Last added (-2) always come first. Most
     * played (-3) is added unless flavour equals "pluto" ignoring case; Recently played (-4) only
     * when it equals "free"; Top rated (-5) only when show_top_rated is on. Then the MediaStore
     * playlists follow. flavour must not be null, since equalsIgnoreCase is called on it.
     */
    public static List<Playlist> getPlaylists(Context context, String flavour) {
        Resources resources = context.getResources();
        List<Playlist> playlists = new ArrayList<>();


        Playlist playlist = new Playlist(-1);
        playlist.setName(resources.getString(R.string.playlist_favorites));
        int count = 0;
        try {
            DatabaseHelper handler = DatabaseHelper.getInstance(context);
            SQLiteDatabase sQLiteDatabase = handler.getReadableDatabase();
            // Counts rows flagged is_favourite = 1; if the database call throws, the count stays
            // 0.
            Cursor c = sQLiteDatabase.query(
                    "favourites",
                    new String[]{
                            "songid as _id",
                    }, "is_favourite = ?",
                    new String[]{"1"}, null, null,
                    "playcount DESC");
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        playlist.setCount(count);
        playlists.add(playlist);


        Playlist playlist2 = new Playlist(-2);
        playlist2.setName(resources.getString(R.string.playlist_last_added));
        // Only _id is requested, because just the row count is needed.
        Cursor cursor1 = LastAddedStore.getCursor(context, new String[]{"_id"});
        int count1 = 0;
        if (cursor1 != null) {
            count1 = cursor1.getCount();
            cursor1.close();
        }

        playlist2.setCount(count1);
        playlists.add(playlist2);


        if (!flavour.equalsIgnoreCase("pluto")) {
            playlist = new Playlist(-3);
            playlist.setName(resources.getString(R.string.playlist_most_played));
            count = 0;
            try {
                DatabaseHelper handler = DatabaseHelper.getInstance(context);
                SQLiteDatabase sQLiteDatabase = handler.getReadableDatabase();
                // Uses the same playcount > 0 condition as getMostPlayedCursor, so the shown count
                // matches the songs that list loads before missing files are dropped.
                Cursor c2 = sQLiteDatabase.query("favourites", new String[]{"songid as _id"}, "playcount > ?", new String[]{"0"}, null, null, "playcount DESC");
                if (c2 != null) {
                    count = c2.getCount();
                    c2.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            playlist.setCount(count);
            playlists.add(playlist);
        }

        if (flavour.equalsIgnoreCase("free")) {
            playlist = new Playlist(-4);
            playlist.setName(resources.getString(R.string.playlist_recently_played));
            count = 0;
            try {
                DatabaseHelper handler = DatabaseHelper.getInstance(context);
                SQLiteDatabase sQLiteDatabase = handler.getReadableDatabase();
                // Same condition as getRecentlyPlayedCursor, timeplayed > 0.
                Cursor c2 = sQLiteDatabase.query("favourites", new String[]{"songid as _id"}, "timeplayed > ?", new String[]{"0"}, null, null, "timeplayed DESC");
                if (c2 != null) {
                    count = c2.getCount();
                    c2.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            playlist.setCount(count);
            playlists.add(playlist);
        }

        boolean isTopEnabled = AppSettings.getInstance(context).getBooleanPref("show_top_rated", false);
        if (isTopEnabled) {
            playlist = new Playlist(-5);
            playlist.setName(resources.getString(R.string.top_rated));
            count = 0;
            try {
                DatabaseHelper handler = DatabaseHelper.getInstance(context);
                SQLiteDatabase sQLiteDatabase = handler.getReadableDatabase();
                // Same condition as getTopRatedCursor, rating > 0.
                Cursor c2 = sQLiteDatabase.query("favourites",
                        new String[]{"songid as _id"},
                        "rating > ?", new String[]{"0"}, null,
                        null, "rating DESC");
                if (c2 != null) {
                    count = c2.getCount();
                    c2.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            playlist.setCount(count);
            playlists.add(playlist);
        }


        // User playlists are appended after the built-in entries, in name order; if the MediaStore
        // query fails, the shared empty list adds nothing.
        playlists.addAll(getUserPlaylists(context, null));

        if (playlists.size() == 0) {
            return null;
        } else {
            return playlists;
        }
    }


    /**
     * Lists every MediaStore playlist by name and fills each one's count from the row count of a
     * separate members query. If a members query returns null, that playlist's count is left as
     * Playlist sets it by default.
     */
    public static List<Playlist> getUserPlaylists(Context context, Long playlistId) {
        final String[] mPlaylistProjection = {"name", "_id", "_data"};
        Cursor cursor = query2(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mPlaylistProjection, null, null, "name");

        if (cursor == null) {
            return MediaQuery.emptyPlaylists;
        }

        int idColumn = cursor.getColumnIndex("_id");
        int nameColumn = cursor.getColumnIndex("name");
        int dataColumn = cursor.getColumnIndex("_data");
        List<Playlist> outputList = new ArrayList<>(cursor.getCount());
        ContentResolver resolver = context.getContentResolver();
        while (cursor.moveToNext()) {
            Playlist playlist = new Playlist(cursor.getLong(idColumn));
            playlist.setName(cursor.getString(nameColumn));
            cursor.getString(dataColumn);
            final String[] mSongProjection = new String[]{"_display_name"};
            Cursor songCursor = queryResolver(context, resolver, MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(idColumn)), mSongProjection, null, null, "title_key");
            if (songCursor != null) {
                int count = songCursor.getCount();
                playlist.setCount(count);
                songCursor.close();
            }
            outputList.add(playlist);
        }
        cursor.close();
        return outputList;
    }

    /**
     * Looks a song up by exact path through the songPath branch of querySongs, so the AppSettings
     * filters still apply. Returns the first match or null.
     */
    public static Song getSongByPath(Context context, String path) {

        List<Song> outputlist = MediaQuery.querySongs(context, null, null, null, null, null,
                null, path, null, null, null, 0);
        if (outputlist == null || outputlist.size() < 1)
            return null;
        Song foundsong = outputlist.get(0);
        return foundsong;
    }

    /**
     * Returns the MediaStore _id of the first row whose _data equals path. Returns 0 when path is
     * null, the query fails or nothing matches, so 0 means not found.
     */
    public static long getSongIdByPath(Context context, String path) {

        String[] selectionValues = new String[]{path};
        String selectionStatement = "_data = ?";
        final String[] mSongProjection = new String[]{"_id", "_data"};
        String mSortOrder = "title_key";
        if (path == null) {
            return 0;
        }
        Cursor cursor = query2(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mSongProjection, selectionStatement, selectionValues, mSortOrder);
        if (cursor == null) {
            return 0;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        long foundId = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.close();
        return foundId;
    }

    /**
     * Main song loader. It builds a selection from AppSettings and then, in order, an optional
     * folder or title pattern, album and artist ids, playlist sort or an exact path. It queries
     * the media table, a given URI, or the playlist or genre members URI. Each kept row becomes a
     * Song, skipping paths in the ignore-all string and stopping at limit when limit is above 0.
     */
    private static List<Song> querySongs(Context context, Long songId, Long albumId, Long artistId, Long playlistId, Long genreId, String folderPath, String songPath, Uri specifieduri, String mFolderPath, String searchString,
                                         int limit) {

        final String[] projection = new String[]{"_id", "_display_name", "duration", "artist", "title", "track", "_data", "date_added", "year", "album", "album_id", "_size", "mime_type", "artist_id"};
        String selectionstatement = null;
        String excluded = AppSettings.getInstance(context).getIgnoreAll(context);
        if(excluded==null)
            excluded="";
        if (AppSettings.getInstance(context).isHideShortTracks())
            selectionstatement = "duration>= 45000";
        String sortOrder = AppSettings.getInstance(context).getSongSortOrder();
        String excludecondition = null;
        // The folder and search text are passed to buildExcludedList, which, per the loop below,
        // puts the folder or title pattern last in the returned array.
        String[] excludevalues = AppSettings.getInstance(context).buildExcludedList(context, mFolderPath, searchString);
        if (excludevalues != null) {
            StringBuilder builder = new StringBuilder();

            // in a folder or search query the last pattern selects the folder or the titles
            for (int i = 0; i < excludevalues.length; i++) {
                // mFolderPath is checked before searchString, so when both are set only the folder
                // pattern is used. For patterns [p1, folder%] the clause is "_data NOT LIKE ?  AND
                // _data LIKE ? ".
                if (mFolderPath != null && i == excludevalues.length - 1)
                    builder.append("_data LIKE ? ");
                else if (searchString != null && i == excludevalues.length - 1)
                    builder.append("title LIKE ? ");
                else
                    builder.append("_data NOT LIKE ? ");
                if (i < excludevalues.length - 1) {
                    builder.append(" AND ");
                }

            }
            excludecondition = builder.toString();
            if (selectionstatement == null) {
                selectionstatement = excludecondition;
            } else {
                selectionstatement = selectionstatement + " AND " + excludecondition;
            }
        } else if (mFolderPath != null) {
            String mfolder = mFolderPath + "%";
            String mfolder2 = mFolderPath + "%/%/";
            excludevalues = new String[]{mfolder, mfolder2};
            if (selectionstatement != null)
                selectionstatement += " AND _data LIKE ?  AND _data NOT LIKE ? ";
            else
                selectionstatement = "_data LIKE ?  AND _data NOT LIKE ? ";
            // The album-song sort is set for a folder only in this branch; in the exclusion-list
            // branch the general song sort stays.
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (searchString != null) {
            sortOrder = "title";
            // A prefix match on the title, sorted by title: "lo" becomes "lo%", which matches
            // titles starting with "lo".
            excludevalues = new String[]{searchString + "%"};
            if (selectionstatement != null)
                selectionstatement += " AND title LIKE ? ";
            else
                selectionstatement = "title LIKE ? ";
        }

        Uri contentUri = null;
        // A caller-given URI, as from getSongByUri, replaces the media table but still gets the
        // same selection and args.
        if (specifieduri == null) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = specifieduri;
        }

        // Only the first matching filter in this chain applies. Album and artist ids are appended
        // as numeric text, not as args, so they never shift the ? positions.
        if (albumId != null && artistId != null) {
            if (selectionstatement != null)
                selectionstatement += " AND album_id = " + albumId.toString() + " AND " + "artist_id" + " = " + artistId.toString();
            else
                selectionstatement = "album_id = " + albumId.toString() + " AND " + "artist_id" + " = " + artistId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (albumId != null) {
            if (selectionstatement != null)
                selectionstatement += " AND album_id = " + albumId.toString();
            else
                selectionstatement = "album_id = " + albumId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (artistId != null) {
            if (selectionstatement != null)
                selectionstatement += " AND artist_id = " + artistId.toString();
            else
                selectionstatement = "artist_id = " + artistId.toString();
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        } else if (playlistId != null) {
            SharedPreferences preferences = AppSettings.getInstance(context).getPrefs();
            sortOrder = "play_order";
            if (preferences != null) {
                // The playlist sort comes from the playlist_song_sort_order preference, default
                // play_order.
                sortOrder = preferences.getString("playlist_song_sort_order", "play_order");
            }
        } else if (songPath != null) {
            if (selectionstatement != null)
                selectionstatement += " AND _data=?";
            else
                selectionstatement = "_data =?";
            // The path is appended as the last arg so it fills the last "?", which is the "_data
            // =?" just added. With 2 exclude values the args become [v1, v2, path]; is_music adds
            // no placeholder, so the count still matches.
            excludevalues = excludevalues == null ? new String[]{songPath} : Arrays.copyOf(excludevalues, excludevalues.length + 1);
            excludevalues[excludevalues.length - 1] = songPath;
            sortOrder = "title_key";
        } else if (genreId != null) {
            sortOrder = AppSettings.getInstance(context).getAlbumSongSortOrder();
        }

        if(!AppSettings.getInstance(context).isShowAllAudio()){
            if(selectionstatement!=null)
                selectionstatement += " AND is_music=1";
            else
                selectionstatement="is_music=1";
        }

        Cursor cursor = null;
        if (playlistId != null) {
            final String[] mSongProjection = new String[]{"_id", "audio_id", "_display_name", "duration", "artist", "title", "track", "_data", "date_added", "year", "album", "album_id", "_size", "mime_type", "artist_id"};
            cursor = MediaQuery.query2(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), mSongProjection, null, null, sortOrder);
        } else if (genreId != null) {
            cursor = MediaQuery.query2(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId), projection, null, null, sortOrder);
        } else {
            cursor = MediaQuery.query2(context, contentUri, projection, selectionstatement, excludevalues, sortOrder);
        }

        if (cursor == null) {

            // The row count is logged at error level under the "track count" tag; 0 is logged when
            // the query fails.
            Log.e("track count","0");
            return MediaQuery.emptySongs;
        } else {

            Log.e("track count", "" + cursor.getCount());

        }
        int mColIdIndex = (playlistId != null) ? cursor.getColumnIndex("audio_id") : cursor.getColumnIndex("_id");

        int artistColumn = cursor.getColumnIndex("artist");
        int titleColumn = cursor.getColumnIndex("title");
        int trackColumn = cursor.getColumnIndex("track");
        int durationColumn = cursor.getColumnIndex("duration");
        int displayColumn = cursor.getColumnIndex("_display_name");
        int pathColumn = cursor.getColumnIndex("_data");
        int albumNameIndex = cursor.getColumnIndex("album");
        int albumIdIndex = cursor.getColumnIndex("album_id");
        int mediaTypeIndex = cursor.getColumnIndex("mime_type");
        int sizeIndex = cursor.getColumnIndex("_size");
        int artistIdIndex = cursor.getColumnIndex("artist_id");




        List<Song> outputList = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            boolean good = true;
            // The limit is checked before the ignore test, so at most limit songs are returned,
            // counting kept rows only.
            if (limit > 0 && outputList.size() >= limit)
                break;
            String mpath = ActivityLauncher.getStringOrEmpty(cursor, pathColumn);
            if (mpath != null && excluded.contains(mpath)) {
                good = false;
            }
            if (!good) {
                continue;
            }
            // Each Song gets its duration both as milliseconds and formatted by DurationFormatter,
            // an art URI built from album_id, and the cursor position. That position counts
            // skipped rows too, so positions can have gaps.
            Song song = new Song(ActivityLauncher.getLongOrZero(cursor, mColIdIndex), cursor.getString(titleColumn), cursor.getString(artistColumn), cursor.getString(albumNameIndex), cursor.getInt(durationColumn), cursor.getLong(albumIdIndex), DurationFormatter.formatDuration(cursor.getInt(durationColumn)), cursor.getLong(artistIdIndex), mpath, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(albumIdIndex)).toString(), ActivityLauncher.getIntOrZero(cursor, trackColumn), cursor.getString(displayColumn), cursor.getString(mediaTypeIndex), cursor.getString(sizeIndex), cursor.getPosition());

            outputList.add(song);
        }
        cursor.close();


        return outputList;
    }

    public static List<Song> getAllSongs(Context context) {
        // Every song, filtered only by AppSettings, in the general song sort order.
        return MediaQuery.querySongs(context, null, null, null, null, null, null, null, null, null, null, 0);
    }

    public static List<Song> getSongsByAlbumAndArtist(Context context, Long albumId, Long artistId) {
        // Songs matching both album and artist, in the album-song sort order.
        return MediaQuery.querySongs(context, null, albumId, artistId, null, null, null, null, null, null, null, 0);
    }

    public static List<Song> getSongsByAlbum(Context context, Long albumId) {
        return MediaQuery.querySongs(context, null, albumId, null, null, null, null, null, null, null, null, 0);
    }

    public static List<Song> getSongsByArtist(Context context, Long artistId) {
        return MediaQuery.querySongs(context, null, null, artistId, null, null, null, null, null, null, null, 0);
    }

    /**
     * The path goes in the mFolderPath slot, the tenth argument; the folderPath slot stays null.
     */
    public static List<Song> getSongsByFolder(final Context context, final String path) {
        return MediaQuery.querySongs(context, null, null, null, null, null, null, null, null, path, null, 0);
    }

    /**
     * Genre members are read with a null selection, so only the ignore-all string filters them.
     */
    public static List<Song> getSongsByGenre(Context context, Long genreId) {
        return MediaQuery.querySongs(context, null, null, null, null, genreId, null, null, null, null, null, 0);
    }

    /**
     * Matches titles by prefix when there is no exclusion list; otherwise buildExcludedList
     * supplies the title pattern.
     */
    public static List<Song> getSongsByTitle(Context context, String searchString, int limit) {
        return MediaQuery.querySongs(context, null, null, null, null, null, null, null, null, null, searchString, limit);
    }


    /**
     * Loads full Song objects for a playlist id. A null id gives the shared empty list. -1 to -5
     * read their store or favourites-table cursor and skip rows whose file is missing. Ids above 0
     * read the MediaStore playlist. 0 and other negatives give the shared empty list.
     */
    public static List<Song> getPlaylistSongs(Context context, Long longId) {

        if (longId == null) {
            return MediaQuery.emptySongs;
        } else if (longId == -1L) {
            Cursor cursor = FavouriteStore.getCursor(context);
            List<Song> songs = MediaQuery.emptySongs;
            if (cursor != null) {
                final ArrayList<Song> all = new ArrayList<Song>();
                // In a do-while, continue jumps to the while condition, so moveToNext still runs
                // for a skipped row and the loop does not stall.
                if (cursor.moveToFirst()) {
                    do {
                        boolean good = true;
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        if (path != null) {
                            File f = new File(path);
                            if (!f.exists()) {
                                good = false;
                            }
                        }
                        if (!good) {
                            continue;
                        }
                        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("songid"));
                        final String songName = cursor.getString(cursor.getColumnIndexOrThrow("songname"));
                        final String artist = cursor.getString(cursor.getColumnIndexOrThrow("artistname"));
                        final String album = cursor.getString(cursor.getColumnIndexOrThrow("albumname"));
                        final int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                        final int albumId = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                        final int artistId = cursor.getInt(cursor.getColumnIndexOrThrow("artist_id"));
                        final int playCount = cursor.getInt(cursor.getColumnIndexOrThrow("playcount"));
                        // Only favourites carry the stored play count into the Song. album_id and
                        // artist_id are read as int here, while the other branches read them as
                        // long.
                        final Song song = new Song(id, songName, artist, album, path, duration, albumId, artistId, playCount, cursor.getPosition());
                        song.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
                        all.add(song);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                songs = all;
            }
            return songs;
        } else if (longId == -2L) {
            Cursor cursor = LastAddedStore.getCursor(context);
            List<Song> songs = MediaQuery.emptySongs;
            if (cursor != null) {
                final ArrayList<Song> all = new ArrayList<Song>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        boolean good = true;
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        if (path != null) {
                            File f = new File(path);
                            if (!f.exists()) {
                                good = false;
                            }
                        }
                        if (!good) {
                            continue;
                        }
                        // Columns 0 to 4 are read by position, so the LastAddedStore cursor must
                        // keep id, title, artist, album and duration as its first five columns.
                        final long id = cursor.getLong(0);
                        final String songName = cursor.getString(1);
                        final String artist = cursor.getString(2);
                        final String album = cursor.getString(3);
                        final int duration = cursor.getInt(4);
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        final Song song = new Song(id, songName, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        song.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
                        all.add(song);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                songs = all;
            }
            return songs;
        } else if (longId == -3L) {
            Cursor cursor = MediaQuery.getMostPlayedCursor(context, 0);
            List<Song> songs = MediaQuery.emptySongs;
            if (cursor != null) {
                final ArrayList<Song> all = new ArrayList<Song>();
                if (cursor.moveToFirst()) {
                    do {
                        boolean good = true;
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        if (path != null) {
                            File f = new File(path);
                            if (!f.exists()) {
                                good = false;
                            }
                        }
                        if (!good) {
                            continue;
                        }
                        // Positions follow the getMostPlayedCursor projection: 0 _id, 2 songname,
                        // 4 artistname, 3 albumname, 6 duration.
                        final long id = cursor.getLong(0);
                        final String songName = cursor.getString(2);
                        final String artist = cursor.getString(4);
                        final String album = cursor.getString(3);
                        final int duration = cursor.getInt(6);
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        final Song song = new Song(id, songName, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        song.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
                        all.add(song);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                songs = all;
            }
            return songs;
        } else if (longId == -4L) {
            Cursor cursor = MediaQuery.getRecentlyPlayedCursor(context, 0);
            List<Song> songs = MediaQuery.emptySongs;
            if (cursor != null) {
                final ArrayList<Song> all = new ArrayList<Song>();
                if (cursor.moveToFirst()) {
                    do {
                        boolean good = true;
                        // Unlike the other branches, this one throws if the path column is missing
                        // instead of reading with index -1.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                        if (path != null) {
                            File f = new File(path);
                            if (!f.exists()) {
                                good = false;
                            }
                        }
                        if (!good) {
                            continue;
                        }
                        final long id = cursor.getLong(0);
                        final String songName = cursor.getString(2);
                        final String artist = cursor.getString(4);
                        final String album = cursor.getString(3);
                        final int duration = cursor.getInt(6);
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        final Song song = new Song(id, songName, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        song.setPath(path);
                        song.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
                        all.add(song);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                songs = all;
            }
            return songs;
        } else if (longId == -5L) {
            Cursor cursor = MediaQuery.getTopRatedCursor(context, 0);
            List<Song> songs = MediaQuery.emptySongs;
            if (cursor != null) {
                final ArrayList<Song> all = new ArrayList<Song>();
                if (cursor.moveToFirst()) {
                    do {
                        boolean good = true;
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        if (path != null) {
                            File f = new File(path);
                            if (!f.exists()) {
                                good = false;
                            }
                        }
                        if (!good) {
                            continue;
                        }
                        final long id = cursor.getLong(0);
                        final String songName = cursor.getString(2);
                        final String artist = cursor.getString(4);
                        final String album = cursor.getString(3);
                        final int duration = cursor.getInt(6);
                        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                        final Song song = new Song(id, songName, artist, album, path, duration, albumId, artistId, 0, cursor.getPosition());
                        song.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
                        all.add(song);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                songs = all;
            }
            return songs;
        } else if (longId > 0L) {
            // Ids above 0 are MediaStore playlists, loaded with the playlist_song_sort_order
            // preference.
            List<Song> songList = MediaQuery.querySongs(context, (Long) null, (Long) null, (Long) null, longId, (Long) null, (String) null, (String) null, (Uri) null, (String) null, (String) null, 0);

            return songList;
        }
        return MediaQuery.emptySongs;
    }


    /**
     * Uses uri as the content URI for querySongs, with the AppSettings selection applied to it,
     * and returns the first row or null.
     */
    public static Song getSongByUri(Context context, Uri uri) {

        List<Song> outputlist = MediaQuery.querySongs(context, null, null, null, null, null, null, null, uri, null, null, 0);
        if (outputlist == null || outputlist.size() < 1)
            return null;
        Song foundsong = outputlist.get(0);
        return foundsong;
    }

    /**
     * With a songId, selects that one _id. With null, there is no WHERE clause and every song row
     * is read. No AppSettings filter or ignore check applies. Returns null when the query fails or
     * finds nothing.
     */
    public static Song getSongById(Context context, Long songId) {
        String where = null;
        String[] selectionValues = null;
        if (songId != null) {
            selectionValues = new String[]{songId.toString()};
            where = "_id = ?";
        }
        Cursor cursor = MediaQuery.query2(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_display_name", "duration", "artist", "title", "track", "_data", "date_added", "year", "album", "album_id", "_size", "mime_type", "artist_id"},
                where, selectionValues,
                null);
        if (cursor == null) {
            return null;
        }

        int mColIdIndex = cursor.getColumnIndex("_id");
        int artistColumn = cursor.getColumnIndex("artist");
        int titleColumn = cursor.getColumnIndex("title");
        int trackColumn = cursor.getColumnIndex("track");
        int durationColumn = cursor.getColumnIndex("duration");
        int displayColumn = cursor.getColumnIndex("_display_name");
        int pathColumn = cursor.getColumnIndex("_data");
        int albumNameIndex = cursor.getColumnIndex("album");
        int albumIdIndex = cursor.getColumnIndex("album_id");
        int mediaTypeIndex = cursor.getColumnIndex("mime_type");
        int sizeIndex = cursor.getColumnIndex("_size");
        int artistIdIndex = cursor.getColumnIndex("artist_id");

        Song song = null;
        // Each row replaces song, so the last row read is returned. With an id given, _id is the
        // primary key, so at most one row matches.
        while (cursor.moveToNext()) {

            song = new Song(ActivityLauncher.getLongOrZero(cursor, mColIdIndex), ActivityLauncher.getStringOrEmpty(cursor, titleColumn),
                    cursor.getString(artistColumn), cursor.getString(albumNameIndex), ActivityLauncher.getIntOrZero(cursor,
                    durationColumn), ActivityLauncher.getLongOrZero(cursor, albumIdIndex),
                    DurationFormatter.formatDuration(ActivityLauncher.getIntOrZero(cursor, durationColumn)),
                    ActivityLauncher.getLongOrZero(cursor, artistIdIndex), cursor.getString(pathColumn),
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                            ActivityLauncher.getLongOrZero(cursor, albumIdIndex)).toString(), ActivityLauncher.getIntOrZero(cursor,
                    trackColumn), cursor.getString(displayColumn), cursor.getString(mediaTypeIndex),
                    cursor.getString(sizeIndex), cursor.getPosition());

        }
        // The cursor is closed only after the loop, so every column read above happens while it is
        // still open.
        cursor.close();
        return song;
    }

}
