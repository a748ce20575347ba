/*
 * Song model filled by one of four constructors; the artist, album and title setters replace
 * missing or "<unknown>" values with placeholder names. durationText is either formatted from
 * durationMillis by DurationFormatter or stored as the caller passes it, and duration is kept
 * separately, derived from neither.
 */
package app.model;

import android.text.TextUtils;

import app.media.DurationFormatter;

/**
 * Only the song id is final. playCount stays 0 unless the first constructor is used, and
 * selected always starts false and is never set by any constructor.
 */
public class Song {

    private final long songId;
    private String title;
    private String albumArtUri;
    private long duration;
    private String artist;
    private String album;
    private int durationMillis;
    private String durationText;
    private Long albumId;
    private int position;
    private String path;
    private int playCount = 0;
    private boolean selected = false;

    /**
     * Assigns title directly rather than through setTitle, so a null or "<unknown>" title is kept
     * unchanged while artist and album still get placeholders. durationText is computed from
     * durationMillis, and albumArtUri stays null.
     */
    public Song(long songId, String title, String artist, String album, String path, int durationMillis,
                long albumId, long duration, int playCount, int position) {
        this.songId = songId;
        setArtist(artist);
        this.title = title;
        setAlbum(album);
        this.path = path;
        this.durationMillis = durationMillis;
        this.durationText = DurationFormatter.formatDuration(durationMillis);
        this.albumId = albumId;
        this.duration = duration;
        this.playCount = playCount;
        this.position = position;
    }

    /**
     * durationText is stored as passed and is not rebuilt from durationMillis, so the two can
     * differ if the caller supplies mismatched values.
     */
    public Song(long id, String title, String artist, String album, int durationMillis,
                long albumId, String durationText, long duration,
                String path, String albumArtUri, int position) {
        songId = id;
        setArtist(artist);
        setTitle(title);
        setAlbum(album);
        this.durationMillis = durationMillis;
        this.albumId = albumId;
        this.durationText = durationText;
        this.duration = duration;
        this.path = path;
        this.albumArtUri = albumArtUri;
        this.position = position;
    }

    /**
     * Duration stays 0, and path and albumArtUri stay null, when this constructor is used.
     */
    public Song(long songId, String title, String artist, String album, int durationMillis,
                long albumId, int position) {
        this.songId = songId;
        setArtist(artist);
        setTitle(title);
        setAlbum(album);
        this.durationMillis = durationMillis;
        // Derived from durationMillis, so the text matches the millisecond value.
        this.durationText = DurationFormatter.formatDuration(durationMillis);
        this.albumId = albumId;
        this.position = position;
    }

    // The track number, display name, MIME type and size are accepted but not stored.
    public Song(long id, String title, String artist, String album, int durationMillis,
                long albumId, String durationText, long duration,
                String path, String albumArtUri, int trackNumber,
                String displayName, String mimeType, String size, int position) {
        songId = id;
        setArtist(artist);
        setTitle(title);
        setAlbum(album);
        this.durationMillis = durationMillis;
        this.albumId = albumId;
        // As in the second constructor, durationText is taken as passed rather than formatted.
        this.durationText = durationText;
        this.duration = duration;
        this.path = path;
        this.albumArtUri = albumArtUri;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public long getAlbumId() {
        // albumId is a boxed Long that every constructor fills, and it is unboxed here.
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    public String getDurationText() {
        return durationText;
    }

    public long getSongId() {
        return songId;
    }

    public String getPath() {
        return path;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAlbum(String album) {
        // TextUtils.isEmpty covers both null and "", and the compare ignores case, so "<Unknown>"
        // also maps to "Unknown Album".
        if (TextUtils.isEmpty(album) || album.equalsIgnoreCase("<unknown>")) {
            this.album = "Unknown Album";
        } else
            this.album = album;
    }

    public void setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    public void setArtist(String artist) {
        // Same rule as setAlbum: null, "" or "<unknown>" in any case yields "Unknown Artist".
        if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
            this.artist = "Unknown Artist";
        } else
            this.artist = artist;
    }

    /**
     * Path is stored as given, null included; only the first, second and fourth constructors set
     * it.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        // Only null and "<unknown>" are replaced here; an empty title is kept as "", unlike album
        // and artist, which treat empty as missing.
        if (title == null || title.equalsIgnoreCase("<unknown>")) {
            this.title = "Unknown";
        } else
            this.title = title;
    }
}
