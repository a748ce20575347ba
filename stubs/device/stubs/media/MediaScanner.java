/*
 * Stand-in for the device's media scanner: reads the tags of real audio files with jaudiotagger and fills the
 * MediaStore stand-in (MediaStoreProvider) with them, as the device's scanner fills MediaStore. Runs and tests only.
 */
package stubs.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaScanner {
    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private final SQLiteDatabase db;

    public MediaScanner(MediaStoreProvider provider) {
        this.db = provider.database();
    }

    /** Scans every audio file in the folder; returns the new rows' ids in file-name order. */
    public long[] scanFolder(File folder) throws Exception {
        File[] files = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(mp3|m4a|flac|ogg|wav)"));
        Arrays.sort(files);
        long[] ids = new long[files.length];
        for (int i = 0; i < files.length; i++) ids[i] = scanFile(files[i]);
        return ids;
    }

    /** Reads the file's tags and inserts it into the audio table (with its artist, album and genre). */
    public long scanFile(File file) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTag();
        String name = file.getName();
        String title = field(tag, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.')));
        String artist = field(tag, FieldKey.ARTIST, "<unknown>");
        String album = field(tag, FieldKey.ALBUM, file.getParentFile().getName());
        long now = System.currentTimeMillis() / 1000;
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("mime_type", name.toLowerCase(Locale.ROOT).endsWith(".mp3") ? "audio/mpeg" : "audio/" + name.substring(name.lastIndexOf('.') + 1));
        v.put("title", title);
        v.put("title_key", key(title));
        v.put("artist", artist);
        v.put("artist_id", idOf(db, "artists", "artist", artist));
        v.put("artist_key", key(artist));
        v.put("album", album);
        v.put("album_id", idOf(db, "albums", "album", album));
        v.put("album_key", key(album));
        v.put("album_artist", field(tag, FieldKey.ALBUM_ARTIST, null));
        v.put("composer", field(tag, FieldKey.COMPOSER, null));
        v.put("duration", audio.getAudioHeader().getTrackLength() * 1000L);
        v.put("track", number(field(tag, FieldKey.TRACK, null)));
        v.put("year", number(field(tag, FieldKey.YEAR, null)));
        v.put("date_added", now);
        v.put("date_modified", file.lastModified() / 1000);
        long id = db.insert("audio", null, v);
        String genre = field(tag, FieldKey.GENRE, null);
        if (genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            member.put("genre_id", idOf(db, "genres", "name", genre));
            db.insert("genres_map", null, member);
        }
        return id;
    }

    /** The artwork embedded in an audio file, or null. */
    static byte[] embeddedArt(File file) {
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            Artwork art = tag == null ? null : tag.getFirstArtwork();
            return art == null ? null : art.getBinaryData();
        } catch (Exception e) {
            return null;
        }
    }

    static long idOf(SQLiteDatabase db, String table, String column, String value) {
        try (Cursor c = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{value}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put(column, value);
        return db.insert(table, null, v);
    }

    private static String field(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static Integer number(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.replaceAll("/.*", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String key(String value) {
        return value.toLowerCase(Locale.ROOT);
    }
}
