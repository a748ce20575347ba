/*
 * Plain mutable model: each getter returns its field as last set, and fields start at 0, null or
 * false until their setter runs.
 */
package app.model;

import android.text.TextUtils;

/**
 * Holds one album's data under a fixed album id. The artist and album setters replace missing
 * values with placeholder names, while the album art URI is stored exactly as given.
 */
public class Album {

    private final long albumId;
    private int year;
    private int trackNumber;
    private String albumArtUri;
    private String artist;
    private String album;
    private boolean selected = false;
    private int numberOfSongs;
    private int numberOfSongsByArtist;

    public Album(long id) {
       this.albumId = id;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbum() {
        return album;
    }

    public int getYear() {
        return year;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    public void setArtist(String artist) {
        // TextUtils.isEmpty treats null and "" alike, and the case-insensitive compare also
        // catches "<UNKNOWN>", so all of these become "Unknown Artist".
        if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
            this.artist = "Unknown Artist";
        }
        else {
            this.artist = artist;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAlbum(String album) {
        // Same rule as setArtist: null, "" or "<unknown>" in any case becomes "Unknown Album",
        // while any other value, even one made only of spaces, is kept.
        if (TextUtils.isEmpty(album) || album.equalsIgnoreCase("<unknown>")) {
            this.album = "Unknown Album";
        }
        else {
            this.album = album;
        }
    }

    /**
     * Year is stored as given with no range check, so 0 is kept as is.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setNumberOfSongs(int numberOfSongs) {
        this.numberOfSongs = numberOfSongs;
    }

    public void setNumberOfSongsByArtist(int numberOfSongsByArtist) {
        this.numberOfSongsByArtist = numberOfSongsByArtist;
    }
}
