package us.syvitro.marine.util;

import android.content.Context;

import app.media.MediaQuery;
import app.model.Song;

public class PathUtils {

    /**
     * The file path of the track with this media-store id, or null when there is no such track.
     */
    public static String getFilePath(Context context, long trackId) {
        Song song = MediaQuery.getSongById(context, trackId);
        return song != null ? song.getPath() : null;
    }
}
