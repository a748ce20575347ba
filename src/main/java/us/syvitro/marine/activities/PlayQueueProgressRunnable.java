/*
 * Reads the current playback position from the music service and shows it on the progress bar and
 * as formatted duration text.
 */
package us.syvitro.marine.activities;

import app.media.DurationFormatter;
import us.syvitro.marine.helpers.PlaybackUtils;

class PlayQueueProgressRunnable implements Runnable {
    final PlayQueueActivity activity;

    PlayQueueProgressRunnable(PlayQueueActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        int position = PlaybackUtils.getPosition(activity.musicService);
        // One value drives both widgets, so the bar's maximum must be set in the same unit as the
        // position.
        activity.progressBar.setProgress(position);
        activity.positionText.setText(DurationFormatter.formatDuration(position));
    }
}
