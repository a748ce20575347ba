/*
 * Holds one track's tags as plain strings, each with its own getter and setter and each null until
 * set. Numeric tags such as the track number, track total and year are also kept as text, so
 * nothing here parses or checks them; a caller that needs a number must parse it itself and handle
 * null or non-numeric text.
 */
package us.syvitro.marine.model;

public class TrackInfo {

    private String album;
    private String albumArtist;
    private String artist;
    private String comment;
    private String genre;
    private String lyrics;
    private String composer;
    private String title;
    /**
     * Kept as text alongside trackNumber with no cross-check, so a number above the total, such as
     * "14" with "12", is stored as given.
     */
    private String trackTotal;
    private String trackNumber;
    private String year;

    public String getArtist() {
        return artist;
    }

    public String getComment() {
        return comment;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getAlbum() {
        return album;
    }

    public String getTrackTotal() {
        return trackTotal;
    }

    public String getTitle() {
        return title;
    }

    public String getComposer() {
        return composer;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTrackTotal(String trackTotal) {
        this.trackTotal = trackTotal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }
}
