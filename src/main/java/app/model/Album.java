package app.model;

import android.text.TextUtils;

/**
 * Holds one track's album-view data under a fixed song id. The artist and album setters replace
 * missing values with placeholder names, while the title is stored exactly as given.
 */
public class Album {

    private final long songId;
    private int year;
    private int trackNumber;
    private String title;
    private String artist;
    private String album;
    private boolean hidden = false;
    private int numberOfSongs;
    private int numberOfSongsByArtist;

    public Album(long id) {
       this.songId = id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getSongId() {
        return songId;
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

    public boolean isHidden() {
        return hidden;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        // An empty value, or "<unknown>" in any letter case, becomes "Unknown Artist", so the
        // getter never returns null once this has been called.
        if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
            this.artist = "Unknown Artist";
        }
        else {
            this.artist = artist;
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setAlbum(String album) {
        // The same mapping as for the artist: empty or "<unknown>" becomes "Unknown Album".
        if (TextUtils.isEmpty(album) || album.equalsIgnoreCase("<unknown>")) {
            this.album = "Unknown Album";
        }
        else {
            this.album = album;
        }
    }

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
