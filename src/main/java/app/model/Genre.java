package app.model;

/**
 * The genre id is fixed at construction. The name stays null and the count stays 0 until they
 * are set.
 */
public class Genre {
    private final long genreId;
    private int count;
    private String name;

    public Genre(long id) {
        genreId = id;
    }

    public int getCount() {
        return count;
    }

    public long getGenreId() {
        return genreId;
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
