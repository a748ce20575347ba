package app.model;

import android.text.TextUtils;

import app.media.DurationFormatter;

/**
 * Only the song id is final. discNumber stays 0 unless the first constructor is used, and
 * favourite always starts false and is never set by any constructor.
 */
public class Song {

    private final long songId;
    private String title;
    private String subtitle;
    private long duration;
    private String artist;
    private String album;
    private int genreId;
    private String genreName;
    private Long dateAdded;
    private int trackNumber;
    private String path;
    private int discNumber = 0;
    private boolean favourite = false;

    public Song(long songId, String title, String artist, String album, String path, int genreId,
                long dateAdded, long duration, int discNumber, int trackNumber) {
        this.songId = songId;
        // This constructor stores the title directly instead of calling setTitle, so a null or
        // "<unknown>" title is kept unchanged.
        setArtist(artist);
        this.title = title;
        setAlbum(album);
        this.path = path;
        this.genreId = genreId;
        this.genreName = DurationFormatter.formatDuration(genreId);
        this.dateAdded = dateAdded;
        this.duration = duration;
        this.discNumber = discNumber;
        this.trackNumber = trackNumber;
    }

    public Song(long id, String title, String artist, String album, int genreId,
                long dateAdded, String genreName, long duration,
                String path, String subtitle, int trackNumber) {
        songId = id;
        setArtist(artist);
        setTitle(title);
        setAlbum(album);
        this.genreId = genreId;
        this.dateAdded = dateAdded;
        this.genreName = genreName;
        this.duration = duration;
        this.path = path;
        this.subtitle = subtitle;
        this.trackNumber = trackNumber;
    }

    /**
     * Duration stays 0, and path and subtitle stay null, when this constructor is used.
     */
    public Song(long songId, String title, String artist, String album, int genreId,
                long dateAdded, int trackNumber) {
        this.songId = songId;
        setArtist(artist);
        setTitle(title);
        setAlbum(album);
        this.genreId = genreId;
        this.genreName = DurationFormatter.formatDuration(genreId);
        this.dateAdded = dateAdded;
        this.trackNumber = trackNumber;
    }

    // The reserved arguments are accepted but not stored.
    public Song(long id, String title, String artist, String album, int genreId,
                long dateAdded, String genreName, long duration,
                String path, String subtitle, int reservedNumber,
                String reservedFirst, String reservedSecond, String reservedThird, int trackNumber) {
        songId = id;
        setArtist(artist);
        setTitle(title);
        setAlbum(album);
        this.genreId = genreId;
        this.dateAdded = dateAdded;
        this.genreName = genreName;
        this.duration = duration;
        this.path = path;
        this.subtitle = subtitle;
        this.trackNumber = trackNumber;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public String getAlbum() {
        return album;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getDateAdded() {
        // dateAdded is a boxed Long that every constructor fills, and it is unboxed here.
        return dateAdded;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public int getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public long getSongId() {
        return songId;
    }

    public String getPath() {
        return path;
    }

    public int getDiscNumber() {
        return discNumber;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setAlbum(String album) {
        // An empty album, or "<unknown>" in any case, becomes "Unknown Album".
        if (TextUtils.isEmpty(album) || album.equalsIgnoreCase("<unknown>")) {
            this.album = "Unknown Album";
        } else
            this.album = album;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setArtist(String artist) {
        // An empty artist, or "<unknown>" in any case, becomes "Unknown Artist".
        if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
            this.artist = "Unknown Artist";
        } else
            this.artist = artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setTitle(String title) {
        // Only null and "<unknown>" become "Unknown". An empty title is stored as is.
        if (title == null || title.equalsIgnoreCase("<unknown>")) {
            this.title = "Unknown";
        } else
            this.title = title;
    }
}
