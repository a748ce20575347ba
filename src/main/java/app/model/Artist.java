/*
 * Mutable artist model with an id set in the constructor and name, counts and selection changed
 * through setters.
 */
package app.model;

public class Artist {
        private long artistId;
        private String name;
        private int albumCount;
        private int songCount;
        private boolean selected = false;

        public Artist(long id) {
            artistId = id;
        }

        public int getSongCount() {
            return songCount;
        }

        public String getName() {
            return name;
        }

        public long getArtistId() {
            return artistId;
        }

        public int getAlbumCount() {
            return albumCount;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSongCount(int songCount) {
            this.songCount = songCount;
        }

        public void setName(String name) {
            // Unlike the Album and Song setters this checks null rather than TextUtils.isEmpty, so
            // an empty name stays empty while null or "<unknown>" in any case becomes "Unknown
            // Artist".
            this.name = (name == null || name.equalsIgnoreCase("<unknown>")) ? "Unknown Artist" : name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setAlbumCount(int albumCount) {
            this.albumCount = albumCount;
        }
    }
