package us.syvitro.marine.model;

public class TrackInfo {

    private String album;
    private String genre;
    private String title;
    private String duration;
    private String filePath;
    private String mimeType;
    private String composer;
    private String artist;
    private String trackNumber;
    private String albumArtist;
    private String year;

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getYear() {
        return year;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getAlbum() {
        return album;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public String getArtist() {
        return artist;
    }

    public String getComposer() {
        return composer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }
}
