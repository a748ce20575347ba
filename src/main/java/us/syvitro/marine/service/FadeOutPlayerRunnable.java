/*
 * Fixed one-second fade-out of the given MediaPlayer, run every 125 ms on the player's handler.
 * Each step lowers remainingTime by 125 and sets the volume to remainingTime/1000, giving 0.875,
 * 0.75 and so on down to 0. At the end it pauses the media player if it is playing and returns the
 * volume to full.
 */
package us.syvitro.marine.service;

import android.media.MediaPlayer;
import android.util.Log;

class FadeOutPlayerRunnable implements Runnable {

    final MusicService.PlaybackPlayer player;
    final MediaPlayer mediaPlayer;
    // Milliseconds left until the volume reaches zero
    private float remainingTime;
    private float fadeVolume;

    FadeOutPlayerRunnable(final MusicService.PlaybackPlayer player, float currentVolume, MediaPlayer mediaPlayer) {
        this.player = player;
        this.mediaPlayer = mediaPlayer;

        remainingTime = 1000;
        fadeVolume = 0.0f;
    }

    public void run() {
        final long stepDelay = 125;
        Log.e(" ", remainingTime + "");
        remainingTime -= 125;
        fadeVolume = ((1.0f * remainingTime) / 1000);

        if (player.playbackState != 4) {
            player.setVolume(fadeVolume, fadeVolume);
        }

        // Clearing quickFadeOutActive cancels the fade: volume returns to full, nothing is
        // reposted and the player is not paused.
        if (!player.quickFadeOutActive) {
            player.setVolume(1.0f, 1.0f);
            return;
        }

        if (remainingTime > 0.0f) {
            player.handler.postDelayed(this, stepDelay);
        } else if (player.quickFadeOutActive) {
            if (player.isPlaying()) {
                mediaPlayer.pause();
            }
            // The volume is reset after the pause, so the next start plays at full level.
            player.setVolume(1.0f, 1.0f);
            player.quickFadeOutActive = false;
        }
    }
}
