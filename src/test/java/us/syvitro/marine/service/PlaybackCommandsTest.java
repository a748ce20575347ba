/*
 * Tests that drive MusicService from outside its binder: the notification and its buttons, the
 * media-button receivers, two home-screen widgets, the MediaStyle notification's actions, a media
 * session's playback state, headset-hook presses through the session callback, and headset plug
 * and unplug through HeadphoneService and the settings screen. setUp fills ids in title order,
 * binds one MusicService, queues every track from ids[0] and idles, so a notification and a
 * current track exist before each test. A command that reaches the service through startService is
 * recorded by the shadow application and handed to service.onStartCommand by hand, which is what
 * startedServiceRuns does; without that step the service never sees it.
 */
package us.syvitro.marine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.media.AppSettings;
import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.receiver.buttonIntentReceiver;
import us.syvitro.marine.widgets.AppWidgetExtraLargeAlternate;
import us.syvitro.marine.widgets.AppWidgetLarge;
import android.media.AudioManager;
import android.os.SystemClock;
import androidx.preference.PreferenceFragmentCompat;
import org.robolectric.Robolectric;
import java.time.Duration;
import us.syvitro.activities.BaseSettingsActivity;

/** The notification, the media and headset buttons, the headset plug and the widgets drive the service. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCommandsTest {
    private Application app;
    private long[] ids;
    /**
     * service is the instance the commands are delivered to, and binder is its IMusicService view
     * for reading state.
     */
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
        // The idle() lets work posted by enqueue, such as the notification update, run before a
        // test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsAct() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        // Applying the RemoteViews inside a FrameLayout parent gives real views whose clicks fire
        // the pending intents set on them.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(binder.getTrackName(), ((TextView) view.findViewById(R.id.notification_base_line_one)).getText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens MainActivity with the "notify" extra set to true.
        assertTrue(open.getBooleanExtra("notify", false));

        view.findViewById(R.id.notification_base_next).performClick();
        idle();
        assertEquals(ids[1], binder.getAudioId());
        // The track is playing at this point, so the play button toggles it to paused.
        view.findViewById(R.id.notification_base_play).performClick();
        idle();
        assertTrue(!binder.isPlaying());
        // the close button takes the notification down
        view.findViewById(R.id.notification_base_collapse).performClick();
        idle();
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void mediaButtonSendsTheServiceItsCommand() throws Exception {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            new buttonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)));
        }
        idle();
        // The receiver starts the service with a command intent; the shadow application records it
        // and the test delivers it.
        Intent command = shadowOf(app).getNextStartedService();
        service.onStartCommand(command, 0, 1);
        idle();
        assertEquals(ids[1], binder.getAudioId());

        // the other media-button receiver reaches the service too
        new MediaButtonIntentReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        startedServiceRuns();
        assertFalse(binder.isPlaying());
    }

    private String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // absent from the view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheTrackAndTheirButtonsAct() throws Exception {
        // Running AsyncTasks inline makes widget updates done through them finish before the next
        // line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget inflates the given layout for the provider class and returns the new widget
        // id, used below to fetch its current view.
        int large = shadowOf(manager).createWidget(AppWidgetLarge.class, R.layout.app_widget_large);
        int extra = shadowOf(manager).createWidget(AppWidgetExtraLargeAlternate.class, R.layout.app_widget_extra_large_alternate);
        idle();
        assertEquals(binder.getTrackName(), text(shadowOf(manager).getViewFor(large), R.id.app_widget_large_line_one));

        shadowOf(manager).getViewFor(large).findViewById(R.id.app_widget_large_next).performClick();
        // The widget's button only starts the service; the command takes effect once it is handed
        // to onStartCommand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        assertEquals(ids[1], binder.getAudioId());
        // The widget's text is read again from a fresh view to show it was redrawn for ids[1].
        assertEquals(binder.getTrackName(), text(shadowOf(manager).getViewFor(large), R.id.app_widget_large_line_one));

        shadowOf(manager).getViewFor(extra).findViewById(R.id.app_widget_large_alternate_shuffle).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // No idle() is needed here: the shuffle command changes the mode during onStartCommand.
        assertEquals(1, binder.getShuffleMode());
    }

    @Test
    public void mediaStyleNotificationShowsTheTrackAndItsActionsAct() throws Exception {
        AppSettings settings = AppSettings.getInstance2(app);
        // The setting is turned on for this test only and turned off again in finally.
        settings.putBoolean("show_nougat_notification", true);
        try {
            // Moving to the next track rebuilds the notification under the new setting before it
            // is read.
            binder.next();
            idle();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals(binder.getTrackName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // Traced through the actions array: sending the action at index 3 moves from ids[1] to
            // ids[2], and the one at index 2 pauses.
            notification.actions[3].actionIntent.send();
            idle();
            assertEquals(ids[2], binder.getAudioId());
            notification.actions[2].actionIntent.send();
            idle();
            assertTrue(!binder.isPlaying());
        } finally {
            settings.putBoolean("show_nougat_notification", false);
        }
    }

    @Test
    public void aSeekReachesTheMediaSession() throws Exception {
        // Pausing first means the session reports STATE_PAUSED and the position stays exactly
        // where the seek put it.
        binder.pause();
        MediaSessionController session = new MediaSessionController();
        // A separate controller is activated with the service, a button receiver component and a
        // fresh callback, so the check uses its own session token.
        session.activate(service, null, new ComponentName(app, buttonIntentReceiver.class), service.new MediaSessionCallback());
        binder.seek(1500);
        idle();
        // The state is pushed by calling onPlaybackChanged with POSITION_CHANGED, as the service
        // would after a seek.
        session.onPlaybackChanged(service, MusicService.POSITION_CHANGED, null);
        // A MediaControllerCompat built on the token reads the state through the session, as an
        // outside controller would.
        PlaybackStateCompat state = new MediaControllerCompat(app, session.getSessionToken()).getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        assertEquals(1500, state.getPosition());
    }

    /** Hands the service what the remote control started it with, as the system would. */
    private void startedServiceRuns() {
        // getNextStartedService removes the intent it returns; with nothing started it returns
        // null and the next line fails.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), command.getComponent().getClassName());
        service.onStartCommand(command, 0, 1);
        idle();
    }

    /** A press and release of the headset button, as the active media session hands it to its callback. */
    private void pressHeadsetButton(MusicService.MediaSessionCallback session) {
        // Down and up share one timestamp used as both down time and event time, with a repeat
        // count of 0.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // The callback must report each event as handled; idling after each lets any work it
            // posts run.
            assertTrue(session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, action, KeyEvent.KEYCODE_HEADSETHOOK, 0))));
            idle();
        }
    }

    @Test
    public void headsetPressesThroughTheMediaSessionActPerTheSettings() throws Exception {
        MusicService.MediaSessionCallback session = service.new MediaSessionCallback();
        // "double_press" is 1 (next) by default
        pressHeadsetButton(session);
        // 300 ms of looper time passes between the two presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pressHeadsetButton(session);
        // Right after the second press no command has been started yet: the service waits to see
        // whether more presses follow.
        assertNull(shadowOf(app).getNextStartedService());
        // Another 800 ms lets that wait run out, and the next-track command is then started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        startedServiceRuns();
        assertEquals(ids[1], binder.getAudioId());

        // "triple_press" is 2 (previous) by default
        for (int i = 0; i < 3; i++) {
            // Three quick presses are started at once, with no extra idling before the command is
            // delivered, and go back from ids[1] to ids[0].
            pressHeadsetButton(session);
        }
        startedServiceRuns();
        assertEquals(ids[0], binder.getAudioId());
    }

    @Test
    public void plugInPlaysAndUnplugPausesPerTheHeadsetSettings() throws Exception {
        // from Android 8 on the manifest's receiver gets no AUDIO_BECOMING_NOISY: only the running service's does
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Removes the first receiver Robolectric lists for the noisy intent before
        // HeadphoneService exists, so the unplug checks below depend on the receivers that remain
        // and those registered later.
        app.unregisterReceiver(shadowOf(app).getReceiversForIntent(noisy).get(0));
        // Pausing first makes the plug-in's play observable.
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
        // a headset already plugged in when the service starts plays nothing
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Robolectric.buildService(HeadphoneService.class, start).create().startCommand(0, 1);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        // A fresh plug broadcast, sent while the service is running, starts MusicService with a
        // command that plays.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        startedServiceRuns();
        assertTrue(binder.isPlaying());

        AppSettings settings = AppSettings.getInstance2(app);
        // With obey_headset off, an unplug starts nothing; the setting is restored in finally even
        // if the check fails.
        settings.putBoolean("obey_headset", false);
        try {
            app.sendBroadcast(noisy);
            idle();
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            settings.putBoolean("obey_headset", true);
        }
        // With the setting back on, the same unplug starts a command that pauses.
        app.sendBroadcast(noisy);
        idle();
        startedServiceRuns();
        assertFalse(binder.isPlaying());
    }
}
