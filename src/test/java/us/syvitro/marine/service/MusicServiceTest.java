/*
 * Tests of MusicService through its IMusicService binder, with the main looper's simulated clock
 * standing in for playback time: idleFor moves both the position and the end-of-track handling
 * forward. setUp reads the id of every MediaStore audio row sorted by title into ids, so ids[i] is
 * the i-th track by title and the tests name tracks by index, using up to ids[5]. service() hands
 * back the binder of the MusicService from Device.bindable, and sent() lists the actions of
 * broadcasts recorded so far. The tests cover starting and resuming playback, play counts, next
 * and previous, removal, repeat and shuffle modes, state restored in a new service instance, a
 * media button with nothing queued, the enqueue actions, the fade settings, and storage eject and
 * mount.
 */
package us.syvitro.marine.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.DatabaseHelper;
import app.media.AppSettings;
import stubs.media.Device;
import us.syvitro.marine.activities.BaseMusicServiceActivity;
import us.syvitro.marine.receiver.buttonIntentReceiver;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Both fields are refilled by setUp before each test.
     */
    private Application app;
    private long[] ids;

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
        // The list of boxed ids is copied into a primitive array because the binder's enqueue and
        // getQueue work with long[].
        ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
    }

    /** The binder as the system hands it to a bound screen. */
    private IMusicService service() {
        return (IMusicService) Device.bindable(MusicService.class).onBind(new Intent(app, MusicService.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> sent() {
        // Actions are collected in order, duplicates included, from every broadcast the shadow
        // application has recorded since the test started; tests only check membership.
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void playsTheChosenSongAndRecordsIt() throws Exception {
        // a screen binds the service and hands it out to its fragments
        Device.bindable(MusicService.class);
        // Building the screen binds the service, and the idle() that follows lets the connection
        // callback run before getMusicService() is read.
        BaseMusicServiceActivity activity = Robolectric.buildActivity(BaseMusicServiceActivity.class).setup().get();
        idle();
        IMusicService service = activity.getMusicService();
        assertNotNull(service);
        // Reading the count first makes the play-count check relative: whatever earlier tests
        // recorded, one new play adds exactly one.
        long played = DatabaseHelper.getInstance(app).getPlayCount(ids[2]);
        // Queues every track and starts at index 2, so ids[2] is current.
        service.enqueue(ids, 0, 2);
        idleFor(1000);
        assertTrue(service.isPlaying());
        assertEquals(ids[2], service.getAudioId());
        // After 1000 ms of simulated time the position has advanced at least that far.
        assertTrue(service.position() >= 1000);
        assertTrue(sent().contains(MusicService.META_CHANGED));
        assertTrue(sent().contains(MusicService.PLAYSTATE_CHANGED));
        assertEquals(played + 1, DatabaseHelper.getInstance(app).getPlayCount(ids[2]));
    }

    @Test
    public void pausedTrackResumesWhereItStopped() throws Exception {
        IMusicService service = service();
        long played = DatabaseHelper.getInstance(app).getPlayCount(ids[0]);
        service.enqueue(ids, 0, 0);
        idleFor(1000);
        service.pause();
        idle();
        // The position is captured right after the pause; 1000 ms more of simulated time must
        // leave it unchanged.
        long at = service.position();
        idleFor(1000);
        assertFalse(service.isPlaying());
        assertEquals(at, service.position());
        service.play(false);
        idleFor(500);
        assertTrue(service.isPlaying());
        assertEquals(ids[0], service.getAudioId());
        // Resuming continues from the paused position, so 500 ms later the position is at least at
        // + 500.
        assertTrue(service.position() >= at + 500);
        // resuming is not a new play
        assertEquals(played + 1, DatabaseHelper.getInstance(app).getPlayCount(ids[0]));
    }

    @Test
    public void nextPreviousRemoveRepeatAndShuffleMoveTheCurrentTrack() throws Exception {
        IMusicService service = service();
        service.enqueue(ids, 0, 0);
        // next() and prev() take effect at once, with no idling needed before the audio id
        // changes.
        service.next();
        assertEquals(ids[1], service.getAudioId());
        service.prev();
        assertEquals(ids[0], service.getAudioId());

        // removing the current entry plays the one after it
        service.removeQueueEntry(ids[0], 0, false);
        assertEquals(ids[1], service.getAudioId());
        assertEquals(ids.length - 1, service.getQueue().length);
        assertTrue(service.isPlaying());
        // a track gone from the library leaves the queue
        assertEquals(1, service.removeTrack(ids[4], false));
        assertEquals(ids.length - 2, service.getQueue().length);
        assertEquals(ids[1], service.getAudioId());

        // repeat one plays the track again when it ends
        service.setRepeat(2);
        // Idling 100 ms past the track's duration carries playback over the end of the track.
        idleFor(service.duration() + 100);
        assertEquals(ids[1], service.getAudioId());
        assertTrue(service.isPlaying());

        // without repeat the next one follows, and at the end of the queue playback stops
        service.setRepeat(0);
        // Only the remaining time plus 100 ms is idled, since the repeated track has already
        // played part of its length.
        idleFor(service.duration() - service.position() + 100);
        assertEquals(ids[2], service.getAudioId());
        // Jumping to the last entry and running past its end shows the end-of-queue case: playback
        // stops and the current id stays on the last track, ids[ids.length - 1], which is still
        // queued because only ids[0] and ids[4] were removed.
        service.setQueuePosition(service.getQueue().length - 1);
        idleFor(service.duration() + 100);
        assertFalse(service.isPlaying());
        assertEquals(ids[ids.length - 1], service.getAudioId());

        // repeat all wraps to the start
        service.setRepeat(1);
        service.play(false);
        idleFor(service.duration() + 100);
        // With ids[0] removed earlier, the queue starts at ids[1], so wrapping lands there.
        assertEquals(ids[1], service.getAudioId());

        // shuffle keeps the current track and the set of tracks; off restores the order
        long[] before = service.getQueue();
        service.setShuffleMode(1);
        assertEquals(ids[1], service.getAudioId());
        // Sorted clones are compared so only the multiset of ids matters, and the array returned
        // by the service is left unsorted.
        long[] shuffled = service.getQueue().clone();
        Arrays.sort(shuffled);
        long[] sorted = before.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, shuffled);
        service.setShuffleMode(0);
        // Turning shuffle off restores the exact order captured in before, not just the same set.
        assertArrayEquals(before, service.getQueue());
        assertEquals(ids[1], service.getAudioId());
    }

    @Test
    public void queueAndPositionComeBackWhenTheServiceIsRecreated() throws Exception {
        MusicService first = Device.bindable(MusicService.class);
        IMusicService service = (IMusicService) first.onBind(new Intent(app, MusicService.class));
        // Starts at ids[3] and then shuffles, so the saved queue is the shuffled order with ids[3]
        // current.
        service.enqueue(ids, 0, 3);
        service.setShuffleMode(1);
        long[] saved = service.getQueue();
        service.seek(1500);
        idle();
        service.pause();
        // Destroying the first instance and idling gives the service the chance to store its state
        // before the second instance is built.
        first.onDestroy();
        idle();

        MusicService second = Device.bindable(MusicService.class);
        IMusicService again = (IMusicService) second.onBind(new Intent(app, MusicService.class));
        // The new instance restores state on the looper, so it is idled before the queue, track
        // and 1500 ms position are checked.
        idle();
        assertArrayEquals(saved, again.getQueue());
        assertEquals(ids[3], again.getAudioId());
        assertEquals(1500, again.position());

        // shuffle off keeps the order (the unshuffled one was not saved), with the added song
        again.enqueue(new long[]{ids[0]}, 2, 0);
        again.setShuffleMode(0);
        long[] expected = Arrays.copyOf(saved, saved.length + 1);
        expected[saved.length] = ids[0];
        assertArrayEquals(expected, again.getQueue());
    }

    @Test
    public void mediaButtonWithNothingQueuedTakesTheServiceIntoTheForegroundAndOut() throws Exception {
        MusicService running = Device.bindable(MusicService.class);
        // A full press is a down event followed by an up event.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            new buttonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)));
        }
        // The intent the receiver started is taken from the shadow application and handed to the
        // running instance, as the system would; after it, the service has left the foreground.
        running.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertTrue(shadowOf(running).isForegroundStopped());
    }

    @Test
    public void enqueueActionsPlaceTheTracks() throws Exception {
        IMusicService service = service();
        // On an empty queue, action 2 makes the one track current and starts it.
        service.enqueue(new long[]{ids[4]}, 2, 2);
        assertEquals(ids[4], service.getAudioId());
        assertTrue(service.isPlaying());
        service.enqueue(new long[]{ids[0], ids[1]}, 2, 2);
        service.enqueue(new long[]{ids[5]}, 1, 1);
        // Traced: ids[4] is current, action 2 appends ids[0] and ids[1], and action 1 places
        // ids[5] right after the current track, giving ids[4], ids[5], ids[0], ids[1].
        assertArrayEquals(new long[]{ids[4], ids[5], ids[0], ids[1]}, service.getQueue());
        assertEquals(ids[4], service.getAudioId());

        // Action 3 replaces the queue with a shuffled one, turns shuffle mode on and plays from
        // the first entry; turning shuffle off then gives ids in title order.
        service.enqueue(ids, 3, 0);
        assertEquals(1, service.getShuffleMode());
        assertEquals(service.getQueue()[0], service.getAudioId());
        assertTrue(service.isPlaying());
        service.setShuffleMode(0);
        assertArrayEquals(ids, service.getQueue());
    }

    @Test
    public void aTrackQueuedTwiceAndRemovedWhileShuffledStaysOutWhenShuffleGoesOff() throws Exception {
        IMusicService service = service();
        service.enqueue(new long[]{ids[0], ids[1], ids[2]}, 0, 0);
        service.setShuffleMode(1);
        service.enqueue(new long[]{ids[1], ids[3]}, 2, 0);
        // The shuffled queue holds ids[1] twice after the append, so both copies are removed and 2
        // is returned.
        assertEquals(2, service.removeTrack(ids[1], false));
        service.setShuffleMode(0);
        // The unshuffled order keeps the removal too: ids[0], ids[2], then the appended ids[3].
        assertArrayEquals(new long[]{ids[0], ids[2], ids[3]}, service.getQueue());
    }

    @Test
    public void fadesStayOffWithoutTheProVersion() throws Exception {
        // The fade settings are switched on for this test and switched back off in finally, so
        // later tests run without them whether or not these assertions pass.
        AppSettings settings = AppSettings.getInstance2(app);
        settings.putBoolean("cross_fade", true);
        settings.putBoolean("cross_fade_songs", true);
        settings.putString("cross_fade_duration", "1000");
        try {
            IMusicService service = service();
            service.enqueue(ids, 0, 0);
            idleFor(500);
            // no fade: the pause stops the track at once
            service.pause();
            long at = service.position();
            idleFor(500);
            assertEquals(at, service.position());

            // no cross-fade: the next track does not start before this one ends
            service.play(true);
            // Stops 900 ms before the end of the track; with a 1000 ms cross-fade the next track
            // would already have started, so ids[0] still being current shows the cross-fade is
            // off.
            idleFor(service.duration() - service.position() - 900);
            assertEquals(ids[0], service.getAudioId());
        } finally {
            settings.putBoolean("cross_fade", false);
            settings.putBoolean("cross_fade_songs", false);
        }
    }

    @Test
    public void ejectStopsAndMountBringsTheQueueBack() throws Exception {
        IMusicService service = service();
        service.enqueue(ids, 0, 1);
        // The eject is sent as an ordinary broadcast for the storage root, and idle() delivers it
        // to receivers registered at runtime.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/emulated/0")));
        idle();
        assertFalse(service.isPlaying());
        // After the eject nothing is playing, and getAudioId reports -1 for no current track.
        assertEquals(-1, service.getAudioId());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/emulated/0")));
        idle();
        // Mounting restores the queue with its position, so ids[1] from the enqueue is current
        // again, and a REFRESH broadcast goes out.
        assertEquals(ids[1], service.getAudioId());
        assertTrue(sent().contains(MusicService.REFRESH));
    }
}
