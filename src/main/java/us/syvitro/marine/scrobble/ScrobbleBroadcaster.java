/*
 * Builds an Intent with a fixed action string and playback extras, then sends it through the given
 * Context as a broadcast.
 */
package us.syvitro.marine.scrobble;

import android.content.Context;
import android.content.Intent;

public class ScrobbleBroadcaster {

    // Notifies scrobbler apps of the current playback state
    public static void sendMusicStatus(Context context, boolean play, String artist, 
                                       String album, String track, int seconds) {
        Intent scrobble = new Intent("net.example.android.scrobbler.action.MUSIC_STATUS");
        scrobble.putExtra("playing", play);
        scrobble.putExtra("artist", artist);
        scrobble.putExtra("album", album);
        scrobble.putExtra("track", track);
        // The duration goes under the key "secs", so receivers must read it under that name.
        scrobble.putExtra("secs", seconds);
        context.sendBroadcast(scrobble);
    }
}
