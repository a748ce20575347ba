package us.syvitro.marine.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.AppSettings;
import stubs.media.Device;
import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;
import us.syvitro.marine.service.HeadphoneService;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;

/** The headset button, the headset plug and the widgets drive the playback service. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlsTest {
    private Application app;
    private long[] ids;
    private MusicService service;
    private IMusicService binder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        List<Long> list = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "title")) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        }
        ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        service = Device.bindable(MusicService.class);
        binder = (IMusicService) service.onBind(new Intent(app, MusicService.class));
        binder.enqueue(ids, 0, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the service what the remote control started it with, as the system would. */
    private void startedServiceRuns() {
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), command.getComponent().getClassName());
        service.onStartCommand(command, 0, 1);
        idle();
    }

    /** A press and release of the headset button, broadcast as the system sends it. */
    private void pressHeadsetButton() {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, action, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
            idle();
        }
    }

    @Test
    public void doublePressOfTheHeadsetButtonActsPerTheSetting() throws Exception {
        // "double_press" is 1 (next) by default
        pressHeadsetButton();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pressHeadsetButton();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        startedServiceRuns();
        assertEquals(ids[1], binder.getAudioId());
    }

    @Test
    public void plugInPlaysAndUnplugPausesPerTheHeadsetSettings() throws Exception {
        binder.pause();
        idle();
        // the headset page's "start on connect" starts the plug service
        BaseSettingsActivity settingsScreen = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
        idle();
        ((PreferenceFragmentCompat) settingsScreen.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference("page_headset_bluetooth").performClick();
        idle();
        ((PreferenceFragmentCompat) settingsScreen.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference("start_on_connect").performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HeadphoneService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(HeadphoneService.class, start).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        startedServiceRuns();
        assertTrue(binder.isPlaying());

        AppSettings settings = AppSettings.getInstance2(app);
        settings.putBoolean2("obey_headset", false);
        try {
            app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            idle();
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            settings.putBoolean2("obey_headset", true);
        }
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        startedServiceRuns();
        assertFalse(binder.isPlaying());
    }
}
