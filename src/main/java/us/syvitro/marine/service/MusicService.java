/*
 * Runs music playback as an Android service. Playback commands arrive as start intents,
 * broadcasts, media-session callbacks and binder calls, and each ends in play, pause, next, prev,
 * seek or a queue method. The current queue entry's id is looked up in MediaStore and its file is
 * opened on a PlaybackPlayer. Each state change goes through notifyChange, which broadcasts it and
 * updates the media session, scrobble status, notification and widgets. Two players share one
 * audio session, so effects stay attached when crossFadeCheck swaps them. Queue, position, seek
 * point and modes are kept in the "Service" preferences by saveState and read back by loadState in
 * onCreate.
 */
package us.syvitro.marine.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.db.DatabaseHelper;
import app.media.AppSettings;
import app.media.ArtworkCache;
import app.model.Song;
import us.syvitro.marine.cache.BitmapCache;
import us.syvitro.marine.cache.task.ArtworkOptions;
import us.syvitro.marine.equalizer.AudioEffects;
import us.syvitro.marine.equalizer.EqualizerDatabase;
import us.syvitro.marine.equalizer.PlaybackNotification;
import us.syvitro.marine.model.AlbumArtColors;
import us.syvitro.marine.receiver.buttonIntentReceiver;
import us.syvitro.marine.scrobble.ScrobbleBroadcaster;
import us.syvitro.marine.widgets.AppWidgetExtraLargeAlternate;
import us.syvitro.marine.widgets.AppWidgetLarge;

/**
 * The playback service: plays the queue (QueueStore) with a MediaPlayer, keeps the media session,
 * notification, widgets and audio effects in step, and announces changes by broadcast.
 * Screens bind to it and talk to it through IMusicService.
 */
public class MusicService extends Service {

    /**
     * Every action string below is PREFIX plus a suffix, so changing PREFIX renames every command
     * and broadcast action at once.
     */
    static final String PREFIX = "MusicServiceus.music.marine.";
    /**
     * PLAY through REPEAT are commands, accepted as start intents in onStartCommand and as
     * broadcasts in commandReceiver; both paths end in handleCommand.
     */
    public static final String PLAY = PREFIX + "PLAY";
    public static final String PAUSE = PREFIX + "PAUSE";
    public static final String TOGGLEPLAYPAUSE = PREFIX + "TOGGLEPLAYPAUSE";
    public static final String NEXT = PREFIX + "NEXT";
    public static final String PREV = PREFIX + "PREV";
    public static final String STOP = PREFIX + "STOP";
    public static final String SHUFFLE = PREFIX + "SHUFFLE";
    public static final String REPEAT = PREFIX + "REPEAT";
    /**
     * These four are sent by notifyChange with id, artist, album, track and playing extras;
     * META_CHANGED_RECENT follows each recorded play, and REFRESH follows a storage mount.
     */
    public static final String META_CHANGED = PREFIX + "META_CHANGED";
    public static final String META_CHANGED_RECENT = PREFIX + "META_CHANGED_RECENT";
    public static final String PLAYSTATE_CHANGED = PREFIX + "PLAYSTATE_CHANGED";
    public static final String POSITION_CHANGED = PREFIX + "POSITION_CHANGED";
    public static final String MODE_CHANGED = PREFIX + "MODE_CHANGED";
    public static final String REFRESH = PREFIX + "REFRESH";
    /**
     * Widget update requests: commandReceiver hands their EXTRA_APPWIDGET_IDS straight to the
     * matching widget instead of to handleCommand.
     */
    static final String UPDATE_LARGE = PREFIX + "CMDAPPWIDUPDATE_LARGE";
    static final String UPDATE_EXTRA_LARGE_ALTERNATE = PREFIX + "CMDAPPWIDUPDATE_EXTRA_LARGE_ALTERNATE";

    /** Written by ExternalStorageReceiver; no track opens while storage is unavailable. */
    boolean storageAvailable = true;
    /**
     * Card id from getStorageId (-1 when the provider gave none), saved as "cardid" with the full
     * state and passed to queue.loadState.
     */
    int storageId;

    /**
     * Holds the track ids and the current position; edits to its list in enqueue, the move and
     * remove methods and setShuffleMode are followed by saveState(true, false).
     */
    private final QueueStore queue = new QueueStore();
    /**
     * Fades and crossFadeCheck are posted here on the main thread; onDestroy clears every pending
     * callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the current track; crossFadeCheck swaps it with fadingPlayer, so a reference taken
     * before a fade can point at the outgoing player afterwards.
     */
    private PlaybackPlayer player;
    /** The other player: the previous track fades out on it while the next fades in ("cross_fade_songs"). */
    private PlaybackPlayer fadingPlayer;
    private AudioEffects audioEffects;
    private Virtualizer virtualizer;
    private boolean virtualizerEnabled;
    private int loudnessGain;
    private final MediaSessionController sessionController = new MediaSessionController();
    private PlaybackNotification notification;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private SharedPreferences preferences;
    private ExternalStorageReceiver storageReceiver;
    /** Headphones pulled out (AUDIO_BECOMING_NOISY) reach registered receivers only. */
    private final buttonIntentReceiver noisyReceiver = new buttonIntentReceiver();
    /**
     * shuffleMode toggles between 0 and 1; repeatMode cycles 0, 1, 2, where 2 replays the current
     * track when it ends and other values go to queue.handleEndOfQueue.
     */
    private int shuffleMode = 0;
    private int repeatMode = 0;
    /**
     * What isPlaying reports: the wish to play, not the MediaPlayer's state. pause and transient
     * focus loss clear it before their fade-out ends, and play sets it while a fade-in is still
     * silent.
     */
    private boolean playRequested = false;
    /**
     * True only from a successful openCurrentTrack until closeTrack, stopPlayback, a player error
     * or a cross-fade swap; position, seek and play test it before touching the player.
     */
    private boolean opened = false;
    /** The open track's play is in the history. */
    private boolean playRecorded = false;
    /**
     * Set on a transient focus loss when resume-after-call is on; AUDIOFOCUS_GAIN resumes playback
     * and clears it.
     */
    private boolean pausedByFocusLoss = false;

    // the track that is open in the player
    private long trackId = -1;
    private long albumId = -1;
    private long artistId = -1;
    private String trackName;
    private String albumName;
    private String artistName;
    private String path;
    /**
     * Milliseconds from MediaStore; duration() falls back to it while the player reports none, and
     * notifyChange divides it by 1000 for the scrobble status.
     */
    private long trackDuration;
    /**
     * Filled lazily by getAlbumArt and cleared by loadTrack and closeTrack, so each new track
     * loads its own art.
     */
    private Bitmap albumArt;

    private final IBinder binder = new ServiceBinder();

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Settings are read on each focus change, so toggling them takes effect without
            // restarting the service.
            AppSettings settings = AppSettings.getInstance2(MusicService.this);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss goes through pause(), which fades when cross-fade is on and
                    // saves the position. The ignore-other-apps setting skips it.
                    if (isPlaying() && !settings.isIgnoreOtherApps()) {
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // a call or another short sound: quick fade out and pause, resumed on regain
                    if (isPlaying() && !settings.isIgnoreOtherApps() && settings.isPauseOnPhoneCall()) {
                        // playRequested is cleared here directly rather than through pause(), so
                        // this path uses the quick fade on the player's MediaPlayer; play() resets
                        // quickFadeOutActive if playback restarts first.
                        pausedByFocusLoss = settings.isResumeAfterPhoneCall();
                        playRequested = false;
                        player.quickFadeOutActive = true;
                        handler.post(new FadeOutPlayerRunnable(player, 1f, player.mediaPlayer));
                        notifyChange(PLAYSTATE_CHANGED);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // State 4 marks the duck: start() keeps it, and the class comment says fades
                    // leave the volume alone, so the 0.2 level holds until focus returns.
                    player.playbackState = 4;
                    player.setVolume(0.2f, 0.2f);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // The duck is undone only if the state is still 4; a player paused meanwhile
                    // is in state 3 and keeps its volume.
                    if (player.playbackState == 4) {
                        player.playbackState = 2;
                        player.setVolume(1.0f, 1.0f);
                    }
                    // play(false) sets full volume, so the volume must be dropped to 0 after it
                    // for the quick fade-in to start from silence.
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        play(false);
                        player.setVolume(0f, 0f);
                        player.quickFadeInActive = true;
                        handler.post(new FadeInStepRunnable(player, 0f));
                    }
                    break;
            }
        }
    };

    /** Notification buttons (implicit broadcasts) and widget update requests. */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UPDATE_LARGE.equals(action)) {
                AppWidgetLarge.getInstance().pushUpdate(MusicService.this, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
            } else if (UPDATE_EXTRA_LARGE_ALTERNATE.equals(action)) {
                AppWidgetExtraLargeAlternate.getInstance().pushUpdate(MusicService.this, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
            } else {
                handleCommand(intent);
            }
        }
    };

    /**
     * The order matters: fadingPlayer joins player's audio session, effects attach only once both
     * players exist, and loadState comes last because opening a track calls notifyChange, which
     * needs the notification and the active media session.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(), buttonIntentReceiver.class.getName());
        preferences = getSharedPreferences("Service", Context.MODE_PRIVATE);
        player = new PlaybackPlayer(this, 0);
        // Passing player's session id makes both players share one session, so the effects applied
        // to it keep working after a cross-fade swap.
        fadingPlayer = new PlaybackPlayer(this, player.getAudioSessionId());
        audioEffects = new AudioEffects(this);
        virtualizerEnabled = AppSettings.getInstance2(this).isVirtualizer(this);
        applyEffects();
        notification = new PlaybackNotification(this);
        // Read before loadState, which passes it to the queue when restoring the saved list.
        storageId = getStorageId();

        IntentFilter filter = new IntentFilter();
        filter.addAction(TOGGLEPLAYPAUSE);
        filter.addAction(PLAY);
        filter.addAction(PAUSE);
        filter.addAction(NEXT);
        filter.addAction(PREV);
        filter.addAction(STOP);
        filter.addAction(SHUFFLE);
        filter.addAction(REPEAT);
        filter.addAction(UPDATE_LARGE);
        filter.addAction(UPDATE_EXTRA_LARGE_ALTERNATE);
        registerReceiver(commandReceiver, filter);

        storageReceiver = new ExternalStorageReceiver(this);
        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Mount and eject broadcasts carry a file: data Uri, so without this scheme the filter
        // would not match them.
        storageFilter.addDataScheme("file");
        registerReceiver(storageReceiver, storageFilter);
        // AUDIO_BECOMING_NOISY is only delivered to receivers registered at run time, so
        // noisyReceiver is registered here rather than declared in the manifest.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        registerMediaButtonReceiver(mediaButtonReceiver);
        setUpMediaSession();
        // Restores the queue and reopens the saved track at its seek point without playing.
        loadState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleCommand(intent);
            // a start from a widget or a media button is a foreground start from Oreo on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent.getAction() != null && !notification.isForeground()) {
                updateNotification(true);
            }
            if (intent.getBooleanExtra("frommediabutton", false)) {
                // completeWakefulIntent releases the wake lock held for an intent started through
                // WakefulBroadcastReceiver; only intents with the frommediabutton extra are
                // treated that way.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
        // With START_STICKY the system restarts a killed service with a null intent, which the
        // null check above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // commit writes the full state at once, so the queue and position are on disk before the
        // process can end.
        saveState(true, true);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        try {
            unregisterReceiver(commandReceiver);
            unregisterReceiver(storageReceiver);
            unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // Pending fades and cross-fade checks are removed before the players are released, so none
        // of them runs on a released MediaPlayer.
        handler.removeCallbacksAndMessages(null);
        player.release();
        fadingPlayer.release();
        audioEffects.releaseEqualizer();
        audioEffects.releaseBassBoost();
        audioEffects.releaseLoudnessEffect();
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        audioManager.abandonAudioFocus(focusListener);
        sessionController.destroySession(this, audioManager, mediaButtonReceiver);
        notification.cancelNotification();
        super.onDestroy();
    }

    /**
     * A null action does nothing. STOP pauses, rewinds and drops the notification but keeps the
     * track open, so a later PLAY starts again from zero. REPEAT steps 0→1→2 and goes from 2 back
     * to 0.
     */
    private void handleCommand(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case PLAY:
                play(true);
                break;
            case PAUSE:
                pause();
                break;
            case TOGGLEPLAYPAUSE:
                if (isPlaying()) {
                    pause();
                } else {
                    play(true);
                }
                break;
            case NEXT:
                next(true);
                break;
            case PREV:
                prev();
                break;
            case STOP:
                pause();
                seek(0);
                notification.cancelNotification();
                break;
            case SHUFFLE:
                setShuffleMode(shuffleMode == 0 ? 1 : 0);
                break;
            case REPEAT:
                setRepeatMode(repeatMode == 2 ? 0 : repeatMode + 1);
                break;
        }
    }


    /**
     * On eject the player stops and the notification goes, and the track's fields are cleared so
     * no path on the missing card stays open.
     */
    static void onStorageEjected(MusicService service) {
        service.stopPlayback(true, true);
        service.closeTrack();
        service.notifyChange(META_CHANGED);
    }

    /**
     * On mount the saved queue and position are read back and the saved track is reopened; REFRESH
     * tells listening screens to reload their lists.
     */
    static void onStorageMounted(MusicService service) {
        service.loadState();
        service.notifyChange(META_CHANGED);
        service.sendBroadcast(new Intent(REFRESH));
    }

    /** Id of the external storage card, -1 when unknown. */
    int getStorageId() {
        int id = -1;
        try {
            Cursor cursor = getContentResolver().query(Uri.parse("content://media/external/fs_id"), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return id;
    }

    /**
     * Saves the position, modes and (when full) the queue. commit writes at once instead of in
     * the background.
     */
    void saveState(boolean full, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit();
        if (full) {
            editor.putInt("cardid", storageId);
            if (queue.getSize() == 0) {
                editor.remove("queue");
                editor.putInt("length", 0);
            }
            queue.saveState(editor);
        }
        editor.putInt("curpos", queue.validatePosition());
        editor.putLong("seekpos", opened ? player.position() : 0);
        editor.putInt("repeatmode", repeatMode);
        editor.putInt("shufflemode", shuffleMode);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * seekpos is stored as a long and narrowed to an int here. A restored position below 0 means
     * no track is opened.
     */
    private void loadState() {
        queue.loadState(preferences, storageId);
        repeatMode = preferences.getInt("repeatmode", 0);
        shuffleMode = preferences.getInt("shufflemode", 0);
        if (queue.validatePosition() >= 0) {
            openCurrentTrack((int) preferences.getLong("seekpos", 0), false);
        }
    }


    /** Opens the current queue entry, seeks to seekPosition and, if play, starts it. */
    boolean openCurrentTrack(int seekPosition, boolean play) {
        if (queue.validatePosition() < 0 || !storageAvailable) {
            closeTrack();
            notifyChange(META_CHANGED);
            return false;
        }
        long id = queue.getCurrentTrack();
        if (!loadTrack(id) || !player.open(path)) {
            closeTrack();
            notifyChange(META_CHANGED);
            return false;
        }
        opened = true;
        // Cleared for each newly opened track, so its first play() records one history entry.
        playRecorded = false;
        if (seekPosition > 0) {
            player.seek(seekPosition);
        }
        notifyChange(META_CHANGED);
        if (play) {
            play(false);
        }
        return true;
    }

    /**
     * The getters read columns 0 to 7 in projection order, so a change to the projection must move
     * the indexes with it. The fields are overwritten before the path check, and each caller that
     * gets false clears them with closeTrack.
     */
    private boolean loadTrack(long id) {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            trackId = cursor.getLong(0);
            trackName = cursor.getString(1);
            albumName = cursor.getString(2);
            artistName = cursor.getString(3);
            albumId = cursor.getLong(4);
            artistId = cursor.getLong(5);
            path = cursor.getString(6);
            trackDuration = cursor.getLong(7);
            albumArt = null;
            return path != null;
        } finally {
            cursor.close();
        }
    }

    private void closeTrack() {
        opened = false;
        trackId = -1;
        albumId = -1;
        artistId = -1;
        trackName = null;
        albumName = null;
        artistName = null;
        path = null;
        trackDuration = 0;
        albumArt = null;
    }

    /** Starts or resumes the open track; fadeIn fades in when the fade setting is on. */
    void play(boolean fadeIn) {
        if (!opened && !openCurrentTrack(0, false)) {
            return;
        }
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        registerMediaButtonReceiver(mediaButtonReceiver);
        boolean wasPlaying = player.isPlaying();
        // The fade-out flags set by pause or focus loss are cleared before starting again.
        player.quickFadeOutActive = false;
        player.fadeOutActive = false;
        if (fadeIn && !wasPlaying && AppSettings.getInstance2(this).isCrossFade()) {
            player.fadeDuration = AppSettings.getInstance2(this).getCrossFadeDurationInt();
            player.setVolume(0f, 0f);
            player.fadeInActive = true;
            handler.post(new FadeInRunnable(player, 0f, 125));
        } else {
            player.setVolume(1.0f, 1.0f);
        }
        player.start();
        // Removing before posting keeps a single crossFadeCheck chain running however often play
        // is called.
        handler.removeCallbacks(crossFadeCheck);
        handler.post(crossFadeCheck);
        // PLAYSTATE_CHANGED is sent only when the wish to play changes, so repeated play calls do
        // not rebroadcast.
        if (!playRequested) {
            playRequested = true;
            notifyChange(PLAYSTATE_CHANGED);
        }
        if (!playRecorded) {
            playRecorded = true;
            recordPlay();
        }
    }

    /**
     * With cross-fade on and sound playing, the MediaPlayer is left running for the fade-out;
     * otherwise it pauses at once. A partial save keeps the position without rewriting the queue.
     */
    void pause() {
        if (!playRequested) {
            return;
        }
        playRequested = false;
        player.fadeInActive = false;
        if (player.isPlaying() && AppSettings.getInstance2(this).isCrossFade()) {
            player.fadeDuration = AppSettings.getInstance2(this).getCrossFadeDurationInt();
            player.fadeOutActive = true;
            handler.post(new FadeOutRunnable(player, 1f, 125));
        } else {
            player.pause();
        }
        notifyChange(PLAYSTATE_CHANGED);
        saveState(false, false);
    }

    /**
     * Stops the player. removeNotification drops the notification and the playing state;
     * notify announces the new play state.
     */
    void stopPlayback(boolean removeNotification, boolean notify) {
        player.stop();
        opened = false;
        if (removeNotification) {
            playRequested = false;
            notification.cancelNotification();
        }
        if (notify) {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /** force: the user asked (wraps at the end); otherwise the track ended. */
    void next(boolean force) {
        if (queue.getSize() == 0) {
            return;
        }
        if (!force && repeatMode == 2) {
            openCurrentTrack(0, true);
            return;
        }
        queue.incrementPosition();
        // Example: with repeat 0 on the last of five entries, the track ending moves the position
        // on, handleEndOfQueue(0) returns false and playback stops.
        if (!queue.handleEndOfQueue(force ? 1 : repeatMode)) {
            // end of the queue: stay on the last track, paused at its start
            playRequested = false;
            openCurrentTrack(0, false);
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        // The next track plays if playback was wanted or the user asked for the skip.
        openCurrentTrack(0, playRequested || force);
    }

    /**
     * Example: at 5000 ms prev rewinds the current track; at 2000 ms it moves to the previous
     * entry and plays it.
     */
    void prev() {
        if (queue.getSize() == 0) {
            return;
        }
        if (position() > 3000) {
            seek(0);
            return;
        }
        queue.moveToPrevious();
        openCurrentTrack(0, true);
    }

    /**
     * Clamps into 0..duration and returns the value used. Example: duration 180000 and pos 200000
     * gives 180000, and -50 gives 0. When the duration is unknown (0), only the lower bound
     * applies.
     */
    long seek(long pos) {
        if (!opened) {
            return 0;
        }
        if (pos < 0) {
            pos = 0;
        }
        long duration = duration();
        if (duration > 0 && pos > duration) {
            pos = duration;
        }
        player.seek((int) pos);
        notifyChange(POSITION_CHANGED);
        return pos;
    }

    public boolean isPlaying() {
        return playRequested;
    }

    long position() {
        return opened ? player.position() : 0;
    }

    /**
     * Prefers the prepared player's duration; while it reports 0 or less, or nothing is open, the
     * MediaStore value is returned.
     */
    long duration() {
        if (opened) {
            long duration = player.duration();
            if (duration > 0) {
                return duration;
            }
        }
        return trackDuration;
    }

    /**
     * Called only by the current player's onCompletion; next(false) applies the repeat mode.
     */
    void onTrackEnded() {
        next(false);
    }

    /**
     * With "cross_fade_songs", once the track has no more than the cross-fade duration left, it
     * fades out on its player while the next track fades in on the other one.
     */
    private final Runnable crossFadeCheck = new Runnable() {
        // Polls while playback is wanted and sound is playing; it is started only by play and then
        // reposts itself. Example: fade 3000 and 10000 ms left waits 500 ms; 3200 left waits 200
        // ms; at 3000 or less the players swap.
        @Override
        public void run() {
            AppSettings settings = AppSettings.getInstance2(MusicService.this);
            if (!isPlaying() || !player.isPlaying() || !settings.isCrossFadeSongs()) {
                return;
            }
            int fade = settings.getCrossFadeDurationInt();
            long left = duration() - position();
            if (left > fade) {
                handler.postDelayed(this, Math.min(left - fade, 500));
                return;
            }
            // After the swap the old player keeps sounding and fades out over what is left of it,
            // at least 125 ms.
            PlaybackPlayer old = player;
            player = fadingPlayer;
            fadingPlayer = old;
            old.fadeInActive = false;
            old.fadeDuration = Math.max(left, 125);
            old.fadeOutActive = true;
            old.handler.post(new FadeOutRunnable(old, 1f, 125));
            // The new player holds no track yet, so opened is cleared until next opens one on it.
            opened = false;
            next(false);
            // The fade-in starts only if next started the new track; at the end of the queue the
            // old track just fades out alone.
            if (player.isPlaying()) {
                player.setVolume(0f, 0f);
                player.fadeDuration = fade;
                player.fadeInActive = true;
                player.handler.post(new FadeInRunnable(player, 0f, 125));
            }
        }
    };

    /**
     * Nothing is recorded with no track open. A database failure is only logged, and
     * META_CHANGED_RECENT is sent either way.
     */
    private void recordPlay() {
        if (trackId < 0) {
            return;
        }
        try {
            DatabaseHelper.getInstance(this).recordPlay(trackId, trackName, albumName, artistName, trackDuration,
                    albumId, artistId, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(META_CHANGED_RECENT));
    }


    /**
     * action 1 inserts after the current entry and 2 at the end. Example: five tracks at position
     * 2, action 1 inserts at 3 and action 2 at 5. A queue that was empty starts at 0 and plays.
     */
    void enqueue(long[] ids, int action, int position) {
        if (ids == null || ids.length == 0) {
            return;
        }
        switch (action) {
            case 1: // play next
            case 2: // add to the end
                boolean wasEmpty = queue.getSize() == 0;
                int where = action == 1 ? queue.validatePosition() + 1 : queue.getSize();
                queue.insertTracks(ids, where, shuffleMode);
                if (wasEmpty) {
                    queue.setPosition(0);
                    openCurrentTrack(0, true);
                }
                notifyChange(META_CHANGED);
                break;
            case 3: // shuffle all
                // The id array is cloned so later changes to the caller's array do not reach the
                // queue.
                queue.setTracksAt(ids.clone(), 0);
                queue.shuffle(false, 1);
                queue.setPosition(0);
                // Only the mode changes here, because the queue has just been shuffled;
                // setShuffleMode would shuffle it again.
                setShuffleModeOnly(1);
                openCurrentTrack(0, true);
                break;
            // The list replaces the queue with playback at position; with shuffle on, the queue is
            // reshuffled around that start.
            default: // play now, starting at position
                queue.setTracksAt(ids.clone(), position);
                queue.setPosition(position);
                if (shuffleMode == 1) {
                    queue.shuffle(true, 1);
                }
                openCurrentTrack(0, true);
                break;
        }
        saveState(true, false);
    }

    /**
     * An index outside the queue is ignored; a valid one opens that entry and plays it at once.
     */
    void setQueuePosition(int index) {
        if (index < 0 || index >= queue.getSize()) {
            return;
        }
        queue.setPosition(index);
        openCurrentTrack(0, true);
    }

    void moveQueueItem(int from, int to) {
        queue.moveTrack(from, to);
        saveState(true, false);
    }

    /** Removes the entry at position when it holds id. */
    void removeEntry(long id, int position) {
        long[] tracks = queue.getTracks();
        if (position >= 0 && position < tracks.length && tracks[position] == id) {
            queue.removeRange(this, position, position, true);
            queue.removeOriginalTrack(id, 1);
            saveState(true, false);
            notifyChange(META_CHANGED);
        }
    }

    /**
     * Returns how many queue entries held id; the state is saved and META_CHANGED sent only when
     * at least one went.
     */
    int removeTrack(long id) {
        int removed = queue.removeTrackById(this, id, true);
        if (removed > 0) {
            saveState(true, false);
            notifyChange(META_CHANGED);
        }
        return removed;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Setting the current mode again does nothing; otherwise the queue is reshuffled for the new
     * mode before the mode is stored and announced.
     */
    void setShuffleMode(int mode) {
        if (mode == shuffleMode) {
            return;
        }
        queue.shuffle(true, mode);
        setShuffleModeOnly(mode);
        saveState(true, false);
    }

    private void setShuffleModeOnly(int mode) {
        shuffleMode = mode;
        notifyChange(MODE_CHANGED);
    }

    void setRepeatMode(int mode) {
        repeatMode = mode;
        notifyChange(MODE_CHANGED);
        saveState(false, false);
    }


    public String getTrackName() {
        return trackName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    /**
     * Null when nothing is open; otherwise a new Song is built from the loaded fields on each
     * call.
     */
    Song getCurrentSong() {
        if (trackId < 0) {
            return null;
        }
        return new Song(trackId, trackName, artistName, albumName, path, 0, 0, trackDuration, 0, 0);
    }

    /** Album art of the open track, scaled to fit the options' size (0 keeps the size). */
    public Bitmap loadArtwork(ArtworkOptions options) {
        Bitmap bitmap = ArtworkCache.getInstance().getEmbeddedArtwork(this, albumId, path);
        if (bitmap != null && options != null && options.width > 0 && options.height > 0
                && (bitmap.getWidth() > options.width || bitmap.getHeight() > options.height)) {
            float scale = Math.min((float) options.width / bitmap.getWidth(), (float) options.height / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /** Loads the art (size in dp) in the background; the callback runs on the main thread. */
    public void loadAlbumArt(int viewId, int widthDp, int heightDp, BitmapCallback callback) {
        // The size is set on the cache's shared options object, then the load for viewId starts.
        BitmapCache cache = BitmapCache.getInstance();
        cache.options.width = widthDp;
        cache.options.height = heightDp;
        cache.loadBitmap(this, viewId, callback);
    }

    /**
     * Loads the art at full size the first time it is needed and keeps it until the track changes.
     */
    private Bitmap getAlbumArt() {
        if (albumArt == null && trackId >= 0) {
            albumArt = loadArtwork(null);
        }
        return albumArt;
    }


    /** Below Lollipop the receiver gets the media buttons; from Lollipop on the media session does. */
    void registerMediaButtonReceiver(ComponentName component) {
        // Called again on each play so this receiver gets the buttons back after another app took
        // them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.registerMediaButtonEventReceiver(component);
        }
    }

    void unregisterMediaButtonReceiver(ComponentName component) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.unregisterMediaButtonEventReceiver(component);
        }
    }

    void setUpMediaSession() {
        sessionController.activate(this, audioManager, mediaButtonReceiver, new MediaSessionCallback());
    }

    void updateMediaMetadata() {
        sessionController.updateMetadata(this, getCurrentSong(), getAlbumArt());
    }

    /**
     * Every change is broadcast and passed to the media session. Track and play-state changes also
     * update the scrobble status and notification, and widgets follow those plus mode changes.
     * POSITION_CHANGED reaches only the broadcast and the session.
     */
    private void notifyChange(String what) {
        Intent intent = new Intent(what);
        intent.putExtra("id", trackId);
        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("track", trackName);
        intent.putExtra("playing", isPlaying());
        sendBroadcast(intent);

        sessionController.onPlaybackChanged(this, what, mediaButtonReceiver);

        if (META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what)) {
            ScrobbleBroadcaster.sendMusicStatus(this, isPlaying(), artistName, albumName, trackName, (int) (trackDuration / 1000));
            updateNotification(false);
        }
        if (META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what) || MODE_CHANGED.equals(what)) {
            AppWidgetExtraLargeAlternate.getInstance().handleBroadcast(this, what);
            // A failure to find or update the large widgets is only logged, so it cannot break the
            // broadcast path.
            try {
                int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, AppWidgetLarge.class));
                if (ids != null && ids.length > 0) {
                    AppWidgetLarge.getInstance().pushUpdate(this, ids);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Shows the notification while playing (or once shown); force shows it in any case. */
    private void updateNotification(boolean force) {
        // With no track the notification goes unless forced. While paused and not yet in the
        // foreground, nothing is shown, but a notification already in the foreground keeps being
        // updated when playback pauses.
        if (trackId < 0 && !force) {
            notification.cancelNotification();
            return;
        }
        if (!force && !isPlaying() && !notification.isForeground()) {
            return;
        }
        notification.loadPreferences(this);
        notification.showNotification(sessionController.getSessionToken(), albumName, artistName, trackName,
                position(), new AlbumArtColors(this, getAlbumArt()), isPlaying(), queue.getPositionLabel(true));
        if (trackId < 0) {
            // a foreground start with nothing to play: into the foreground and out again
            notification.cancelNotification();
        }
    }


    private int audioSessionId() {
        return player.getAudioSessionId();
    }

    /** Effects from the settings and stored levels onto the player's session. */
    private void applyEffects() {
        audioEffects.applyToSession(audioSessionId());
        // Index 2 of the stored sound-effect bands is passed as the virtualizer strength.
        applyVirtualizer(EqualizerDatabase.getInstance(this).getSoundEffectBands()[2]);
    }

    /** An effect's switch, as AppSettings reads it when the service starts again. */
    private void storeEffect(String key, boolean enabled) {
        getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putBoolean(key, enabled).apply();
    }

    /**
     * When disabled, any virtualizer is released. Otherwise one is created on the shared session
     * if needed and enabled; a strength below 0, as setVirtualizerEnabled passes, keeps its
     * current strength.
     */
    private void applyVirtualizer(int strength) {
        if (!virtualizerEnabled) {
            if (virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
            return;
        }
        try {
            if (virtualizer == null) {
                virtualizer = new Virtualizer(0, audioSessionId());
            }
            virtualizer.setEnabled(true);
            if (strength >= 0) {
                virtualizer.setStrength((short) strength);
            }
        } catch (RuntimeException e) {
            // the device has no virtualizer
            e.printStackTrace();
        }
    }

    /**
     * Binder handed to bound screens; every call runs on the service.
     */
    private class ServiceBinder extends Binder implements IMusicService {

        @Override
        public void enqueue(long[] ids, int action, int position) {
            MusicService.this.enqueue(ids, action, position);
        }

        @Override
        public void play(boolean fade) {
            MusicService.this.play(fade);
        }

        @Override
        public void pause() {
            MusicService.this.pause();
        }

        @Override
        public void next() {
            MusicService.this.next(true);
        }

        @Override
        public void prev() {
            MusicService.this.prev();
        }

        @Override
        public boolean isPlaying() {
            return MusicService.this.isPlaying();
        }

        @Override
        public long position() {
            return MusicService.this.position();
        }

        @Override
        public long duration() {
            return MusicService.this.duration();
        }

        @Override
        public long seek(long pos) {
            return MusicService.this.seek(pos);
        }

        @Override
        public void setQueuePosition(int index) {
            MusicService.this.setQueuePosition(index);
        }

        @Override
        public int getQueuePosition() {
            return queue.validatePosition();
        }

        @Override
        public long[] getQueue() {
            return queue.getTracks();
        }

        @Override
        public void moveQueueItem(int from, int to) {
            MusicService.this.moveQueueItem(from, to);
        }

        @Override
        public void removeQueueEntry(long id, int position, boolean internal) {
            removeEntry(id, position);
        }

        @Override
        public int removeTrack(long id, boolean internal) {
            return MusicService.this.removeTrack(id);
        }

        @Override
        public long getAudioId() {
            return trackId;
        }

        @Override
        public long getArtistId() {
            return artistId;
        }

        @Override
        public String getTrackName() {
            return trackName;
        }

        @Override
        public String getArtistName() {
            return artistName;
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public void setShuffleMode(int mode) {
            MusicService.this.setShuffleMode(mode);
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void setRepeat(int mode) {
            MusicService.this.setRepeatMode(mode);
        }

        /**
         * The int stored by setLoudnessGain is returned as a float.
         */
        @Override
        public float getGain() {
            return loudnessGain;
        }

        @Override
        public int getBand(int frequency) {
            // Returns 0 when no equalizer exists.
            return audioEffects.getEqualizer() != null ? audioEffects.getEqualizer().getBand(frequency) : 0;
        }

        @Override
        public void setBandLevel(short band, int level) {
            if (audioEffects.getEqualizer() != null) {
                audioEffects.getEqualizer().setBandLevel(band, (short) level);
            }
        }

        @Override
        public boolean isEqualizerEnabled() {
            return audioEffects.equalizerEnabled;
        }

        /**
         * Each effect switch follows the same steps: the choice is stored for the next start, the
         * flag is set, and all effects are reapplied to the session.
         */
        @Override
        public void setEqualizerEnabled(boolean enabled) {
            storeEffect("equalizer", enabled);
            audioEffects.equalizerEnabled = enabled;
            applyEffects();
        }

        @Override
        public void setReverbPreset(int preset) {
            if (audioEffects.getReverb() != null) {
                audioEffects.getReverb().setPreset((short) preset);
            }
        }

        @Override
        public void setBassBoostStrength(int strength) {
            if (audioEffects.getBassBoost() != null) {
                audioEffects.getBassBoost().setStrength((short) strength);
            }
        }

        @Override
        public void setLoudnessGain(int gain) {
            loudnessGain = gain;
            if (audioEffects.getLoudnessEffect() != null) {
                audioEffects.getLoudnessEffect().setGain(gain);
            }
        }

        @Override
        public void setVirtualizerStrength(short strength) {
            applyVirtualizer(strength);
        }

        @Override
        public void setBassBoostEnabled(boolean enabled) {
            storeEffect("bassboost", enabled);
            audioEffects.bassBoostEnabled = enabled;
            applyEffects();
        }

        @Override
        public void setLoudnessEnabled(boolean enabled) {
            storeEffect("loudness_enhancer", enabled);
            audioEffects.loudnessEnabled = enabled;
            applyEffects();
        }

        @Override
        public void setReverbEnabled(boolean enabled) {
            storeEffect("reverb", enabled);
            audioEffects.reverbEnabled = enabled;
            applyEffects();
        }

        /**
         * Calls applyVirtualizer(-1), which creates or releases the virtualizer without changing
         * its strength.
         */
        @Override
        public void setVirtualizerEnabled(boolean enabled) {
            storeEffect("virtualizer", enabled);
            virtualizerEnabled = enabled;
            applyVirtualizer(-1);
        }

        @Override
        public boolean isBassBoostEnabled() {
            return audioEffects.bassBoostEnabled;
        }

        @Override
        public boolean isLoudnessEnabled() {
            return audioEffects.loudnessEnabled;
        }

        @Override
        public boolean isReverbEnabled() {
            return audioEffects.reverbEnabled;
        }

        @Override
        public boolean isVirtualizerEnabled() {
            return virtualizerEnabled;
        }
    }

    /** Receives art loaded by loadAlbumArt; the bitmap may be null. */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** Transport controls from the media session. */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Transport controls reach the same methods as intent commands; onStop pauses and rewinds
         * but, unlike the STOP action, leaves the notification up.
         */
        @Override
        public void onPlay() {
            play(true);
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onSkipToNext() {
            next(true);
        }

        @Override
        public void onSkipToPrevious() {
            prev();
        }

        @Override
        public void onStop() {
            pause();
            seek(0);
        }

        @Override
        public void onSeekTo(long pos) {
            seek(pos);
        }

        /** Presses go through the app's own handling (press counts and long press per the settings). */
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Returning true means the session does not also apply its default play and pause
            // handling to the press.
            new buttonIntentReceiver().onReceive(MusicService.this, mediaButtonEvent);
            return true;
        }
    }

    /**
     * The MediaPlayer with the fade state the Fade runnables drive. playbackState: 0 idle,
     * 1 prepared, 2 playing, 3 paused, 4 ducked (the fades leave the volume alone).
     */
    static class PlaybackPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        final MusicService service;
        /**
         * Each player has its own main-looper handler, so crossFadeCheck posts a player's fades on
         * it and release clears only that player's fades.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        MediaPlayer mediaPlayer;
        int playbackState = 0;
        /**
         * Milliseconds, reset from the settings or the time left before each fade.
         */
        long fadeDuration = 1000;
        boolean fadeInActive, fadeOutActive, quickFadeInActive, quickFadeOutActive;
        private int audioSessionId;

        /** audioSessionId: the session to share (the effects stay on it), 0 for a new one. */
        PlaybackPlayer(MusicService service, int audioSessionId) {
            this.service = service;
            mediaPlayer = new MediaPlayer();
            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            }
            mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            this.audioSessionId = mediaPlayer.getAudioSessionId();
        }

        /**
         * reset lets the same MediaPlayer take each new track, and prepare blocks the calling
         * thread until the file is ready. Any failure leaves the player idle (0) and returns
         * false.
         */
        boolean open(String path) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                playbackState = 1;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                playbackState = 0;
                return false;
            }
        }

        /**
         * Ignored while idle; a ducked player stays in state 4, so AUDIOFOCUS_GAIN can still find
         * and undo the duck.
         */
        void start() {
            if (playbackState != 0) {
                mediaPlayer.start();
                if (playbackState != 4) {
                    playbackState = 2;
                }
            }
        }

        /**
         * Only a playing or ducked player is paused; other states are left as they are.
         */
        void pause() {
            if (playbackState == 2 || playbackState == 4) {
                mediaPlayer.pause();
                playbackState = 3;
            }
        }

        void stop() {
            if (playbackState != 0) {
                mediaPlayer.stop();
                playbackState = 0;
            }
        }

        /**
         * This player's pending fades are removed before it is stopped and its MediaPlayer
         * released.
         */
        void release() {
            handler.removeCallbacksAndMessages(null);
            stop();
            mediaPlayer.release();
        }

        /**
         * seek, position and duration skip the MediaPlayer while idle, returning 0 or doing
         * nothing.
         */
        void seek(int msec) {
            if (playbackState != 0) {
                mediaPlayer.seekTo(msec);
            }
        }

        long position() {
            return playbackState != 0 ? mediaPlayer.getCurrentPosition() : 0;
        }

        long duration() {
            return playbackState != 0 ? mediaPlayer.getDuration() : 0;
        }

        int getAudioSessionId() {
            return audioSessionId;
        }

        boolean isPlaying() {
            return playbackState != 0 && mediaPlayer.isPlaying();
        }

        void setVolume(float left, float right) {
            mediaPlayer.setVolume(left, right);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            playbackState = 1;
            if (service.player == this) {
                service.onTrackEnded();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playbackState = 0;
            if (service.player == this) {
                service.opened = false;
            }
            return true;
        }
    }
}
