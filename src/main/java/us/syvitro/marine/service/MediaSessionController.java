/*
 * Owns at most one MediaSessionCompat for MusicService and mirrors the service's state into it.
 * activate builds the session once: it wires media-button PendingIntents to the given receiver
 * component, installs the callback and publishes an initial playing state. onPlaybackChanged asks
 * the service to set the session up again if it was destroyed, then pushes a fresh playback state
 * depending on what changed. updateMetadata publishes song details and art. destroySession
 * deactivates, releases and clears the session so that a later call can build a new one.
 */
package us.syvitro.marine.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.model.Song;

/**
 * A class that implements the Media Session compatibility for
 * {@link MusicService}
 */

public class MediaSessionController implements SessionControl {

    /**
     * Null until activate runs and again after destroySession. The public methods check it before
     * use, except the state updates in onPlaybackChanged, which run after setUpMediaSession when
     * it was null.
     */
    private MediaSessionCompat session;

    /**
     * Uses the service's current position and normal speed 1.0. The three-argument setState stamps
     * the update time with the current elapsed realtime.
     */
    private PlaybackStateCompat buildPlaybackState(MusicService service, int state) {
        return new PlaybackStateCompat.Builder()
                .setState(state, service.position(), 1.0f)
                // supported transport actions
                .setActions(887L)
                .build();
    }

    /**
     * Returns null before activate or after destroySession, so callers must handle a missing
     * token.
     */
    public MediaSessionCompat.Token getSessionToken() {
        if (session != null) {
            return session.getSessionToken();
        }

        return null;
    }

    public void activate(MusicService service, AudioManager audioManager,
                         ComponentName mediaButtonReceiverComponent,
                         MusicService.MediaSessionCallback cb) {

        // Guarded so that a second call keeps the existing session and its callback.
        if (session == null) {
            // The same media button intent is used for both pending intents
            Intent buttonReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonReceiverIntent.setComponent(mediaButtonReceiverComponent);

            // FLAG_UPDATE_CURRENT with request code 0 makes both getBroadcast calls resolve to the
            // same PendingIntent for this intent.
            session = new MediaSessionCompat(service, "TAG",
                    mediaButtonReceiverComponent,
                    PendingIntent.getBroadcast(service.getApplicationContext(), 0,
                            buttonReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            session.setMediaButtonReceiver(PendingIntent.getBroadcast(service.getApplicationContext(),
                    0, buttonReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // A null handler means the callback runs on the calling thread's looper.
            session.setCallback(cb, null);
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.setActive(true);

            // The initial state is published as playing at the current position. Its action mask
            // differs from the one buildPlaybackState sets on later updates.
            final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    // supported transport actions
                    .setActions(1590L)
                    .setState(PlaybackStateCompat.STATE_PLAYING, service.position(), 1.0f, SystemClock.elapsedRealtime());

            PlaybackStateCompat playbackState = stateBuilder.build();

            session.setPlaybackState(playbackState);
        }
    }


    public void release(AudioManager audioManager) {
        if (null != session) {
            session.release();
        }
    }

    /**
     * The receiver is unregistered and the session deactivated before it is released. Nulling the
     * field afterwards lets activate or onPlaybackChanged create a new session.
     */
    public void destroySession(MusicService service, AudioManager audioManager, ComponentName mediaButtonReceiverComponent) {
        if (null != session) {
            service.unregisterMediaButtonReceiver(mediaButtonReceiverComponent);
            session.setActive(false);
            release(audioManager);
            session = null;
        }
    }

    public void onPlaybackChanged(MusicService service, String what, ComponentName mediaButtonReceiverComponent) {
        if (session == null) {
            service.registerMediaButtonReceiver(mediaButtonReceiverComponent);
            service.setUpMediaSession();
        }
        // Only two states are reported: playing when the service plays, paused otherwise.
        int state = service.isPlaying() ?
                PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        // On JELLY_BEAN_MR2 and later, both play-state and position changes push a new state.
        // Older versions only update on play-state changes, inside a try, so POSITION_CHANGED does
        // nothing there. META_CHANGED reaches the last branch on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && (what.equals(MusicService.PLAYSTATE_CHANGED)
                || what.equals(MusicService.POSITION_CHANGED))) {
            session.setPlaybackState(buildPlaybackState(service, state));
        } else if (what.equals(MusicService.PLAYSTATE_CHANGED)) {
            try {
                session.setPlaybackState(buildPlaybackState(service, state));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (what.equals(MusicService.META_CHANGED)) {
            // Metadata changes are skipped when there is no current song. Otherwise the state is
            // refreshed and the service's updateMediaMetadata is called.
            if (service.getCurrentSong() != null) {
                try {
                    session.setPlaybackState(buildPlaybackState(service, state));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                service.updateMediaMetadata();
            }
        }
    }

    public void updateMetadata(MusicService service, Song song, Bitmap bm) {
        // A null song publishes nothing, so the session keeps whatever metadata it had.
        if (song != null) {
            MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle());
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum());
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist());
            metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration());
            // Art is attached only when the bitmap reports a config; otherwise the metadata goes
            // out without it.
            if (bm != null && bm.getConfig() != null) {
                metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bm);
            }
            // Metadata is built even without a session but sent only when one exists. Any failure
            // while sending is printed and swallowed.
            if (session != null) {
                try {
                    session.setMetadata(metaBuilder.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
