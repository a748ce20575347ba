/*
 * Raises a player's volume in a straight line from zero to full over the player's fadeDuration. It
 * does this by reposting itself on the player's handler every stepDelay ms. If fadeInActive is
 * cleared, the next step restores full volume and stops.
 */
package us.syvitro.marine.service;

import android.util.Log;

class FadeInRunnable implements Runnable {

    final MusicService.PlaybackPlayer player;

    final long stepDelay;

    private float elapsed;

    private float fadeVolume;

    /**
     * Constructor of <code>FadeInRunnable</code>
     *
     * @param player The {@link MusicService.PlaybackPlayer} to fade
     */
    FadeInRunnable(final MusicService.PlaybackPlayer player, float currentVolume, long stepDelay) {

        this.player = player;
        this.stepDelay = stepDelay;
        elapsed = 0.0f;
        fadeVolume = 0.0f;
    }


    public void run() {
        if (!player.fadeInActive) {
            player.setVolume(1.0f, 1.0f);
            return;
        }

        elapsed += stepDelay;

        // Example with fadeDuration 2000 and stepDelay 300: the steps give 0.15, 0.3 and so on.
        // The seventh step reaches elapsed 2100, which gives 1.05 and is clamped to 1.0.
        fadeVolume = ((1.0f * elapsed) / (float) player.fadeDuration);

        if (fadeVolume > 1.0f)
            fadeVolume = 1.0f;

        Log.e("log ", elapsed + " " + fadeVolume + " " + 1.0f);
        player.setVolume(fadeVolume, fadeVolume);

        // Reposts until elapsed reaches fadeDuration, then clears the flag to mark the fade done.
        if (elapsed < player.fadeDuration) {
            player.handler.postDelayed(this, stepDelay);
        } else {
            player.fadeInActive = false;
        }
    }
}
