package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import app.media.AppSettings;
import app.media.MenuUtils;
import app.model.Song;
import com.afollestad.materialdialogs.MaterialDialog;
import us.syvitro.marine.R;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.QueueHolder;

/**
 * A screen bound to the playback service. The service is started (so playback outlives the
 * screen) and bound for the screen's lifetime; fragments get it through getMusicService().
 * Subclasses hear of connection, track and play-state changes through the on* hooks.
 */
public class BaseMusicServiceActivity extends BaseMusicActivity implements QueueHolder, ServiceConnection {

    public IMusicService musicService;
    private boolean bound;

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicService.PLAYSTATE_CHANGED.equals(intent.getAction())) {
                onPlayStateChanged();
            } else {
                onMetaChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MusicService.class);
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.MODE_CHANGED);
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playbackReceiver);
        if (bound) {
            unbindService(this);
        }
        musicService = null;
        super.onDestroy();
    }

    @Override
    public IMusicService getMusicService() {
        return musicService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        musicService = (IMusicService) service;
        onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        musicService = null;
    }

    /** The service is bound; musicService is set. */
    protected void onServiceBound() {
        onMetaChanged();
    }

    /** The current track (or the queue, or a mode) changed. */
    protected void onMetaChanged() {
    }

    protected void onPlayStateChanged() {
        onMetaChanged();
    }

    protected void setUpToolbar() {
        initToolbar();
    }

    protected void setUpTheme() {
        updateToolbar(0);
        updateStatusBar(0);
    }

    protected void setUpBackground() {
        initViews();
    }

    /** The hardware volume keys control the music. */
    protected void setUpControls() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** The SD-card folder picked in FileUtils.showWriteAccessDialog (request 100) is kept, with its write access. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppSettings.getInstance2(this).putString("external_sd_uri", data.getData().toString());
        }
    }

    /** Asks, then deletes the song (PathActionListener asks for SD-card access first if needed). */
    public void deleteSong(Song song) {
        final PathActionListener listener = new PathActionListener(this, song);
        MenuUtils.showDialogSafely(this, new MaterialDialog.Builder(this)
                .title(R.string.confirm_delete)
                .content(song.getTitle())
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(listener)
                .build());
    }
}
