package us.syvitro.marine.model;

import app.model.Song;

public class PlayerState {

    private TrackInfo trackInfo;
    private Song queue;

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public Song getQueue() {
        return queue;
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setQueue(Song queue) {
        this.queue = queue;
    }
}
