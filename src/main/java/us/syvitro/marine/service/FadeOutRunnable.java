/*
 * Fades a player out over its fadeDuration by reposting itself every stepDelay ms on the player's
 * handler. Each step lowers the volume to remainingTime/fadeDuration. When time runs out it pauses
 * the player's own media player and returns the volume to full. Clearing fadeOutActive makes the
 * next step return without pausing.
 */
package us.syvitro.marine.service;

import android.util.Log;

/**
 * A {@link Runnable} used for fading out the MediaPlayer
 */
class FadeOutRunnable implements Runnable {

    final MusicService.PlaybackPlayer player;

    final long stepDelay;

    // Milliseconds left until the volume reaches zero
    private float remainingTime;

    private float fadeVolume;

    /**
     * Constructor of <code>FadeOutRunnable</code>
     *
     * @param player The {@link MusicService.PlaybackPlayer} to fade
     */
    FadeOutRunnable(final MusicService.PlaybackPlayer player, float currentVolume, long stepDelay) {

        this.player = player;
        this.stepDelay = stepDelay;
        // Counting down from the full duration means the first step is already below full. For
        // example, fadeDuration 1000 with stepDelay 100 gives 0.9, then 0.8, and so on.
        remainingTime = player.fadeDuration;
        fadeVolume = 0.0f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        Log.e("log ", "out " + remainingTime + " " + fadeVolume + " " + 1.0f);
        if (!player.fadeOutActive)
            return;

        remainingTime -= stepDelay;
        fadeVolume = ((1.0f * remainingTime) / (float) player.fadeDuration);

        Log.e("log ", "out1 " + remainingTime + " " + fadeVolume + " " + 1.0f);

        // While playbackState is 4 the volume is left unchanged, but the countdown still proceeds.
        if (player.playbackState != 4) {
            player.setVolume(fadeVolume, fadeVolume);
        }

        if (!player.fadeOutActive)
            return;

        if (remainingTime > 0.0f) {
            player.handler.postDelayed(this, stepDelay);
        } else if (player.fadeOutActive) {
            if (player.isPlaying()) {
                player.mediaPlayer.pause();
            }
            player.setVolume(1.0f, 1.0f);
            player.fadeOutActive = false;
        }
    }

}
