/*
 * Fixed one-second fade-in in eight steps 125 ms apart, reposted on the player's handler. The
 * volume goes 0.125, 0.25 and so on up to 1.0. Clearing quickFadeInActive restores full volume at
 * the next step.
 */
package us.syvitro.marine.service;

import android.util.Log;

class FadeInStepRunnable implements Runnable {
    final MusicService.PlaybackPlayer player;
    private float elapsed;
    private float fadeVolume;

    FadeInStepRunnable(final MusicService.PlaybackPlayer player, float currentVolume) {

        this.player = player;
        elapsed = 0.0f;
        fadeVolume = 0.0f;
    }


    public void run() {
        if (!player.quickFadeInActive) {
            player.setVolume(1.0f, 1.0f);
            return;
        }

        Log.e("log ", elapsed + " " + fadeVolume + " " + 1.0f);

        elapsed += 125;

        fadeVolume = ((1.0f * elapsed) / 1000);

        player.setVolume(fadeVolume, fadeVolume);

        // At the eighth step elapsed is 1000, so the flag is cleared instead of reposting.
        if (elapsed < 1000) {
            player.handler.postDelayed(this, 125);
        } else {
            player.quickFadeInActive = false;
        }
    }
}
