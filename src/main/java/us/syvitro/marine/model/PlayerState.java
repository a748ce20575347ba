/*
 * Bundles the current song with its track tags; both start null and change only through the
 * setters, which do not check that the two belong together.
 */
package us.syvitro.marine.model;

import app.model.Song;

public class PlayerState {

    private TrackInfo trackInfo;
    private Song song;

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public Song getSong() {
        return song;
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setSong(Song song) {
        this.song = song;
    }
}
