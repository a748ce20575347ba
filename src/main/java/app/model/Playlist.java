package app.model;

/**
 * The playlist id is fixed at construction. The name stays null and the count stays 0 until they
 * are set.
 */
public class Playlist {
    private final long playlistId;
    private int count;
    private String name;

    public Playlist(long id) {
        playlistId = id;
    }

    public int getCount() {
        return count;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }
}
