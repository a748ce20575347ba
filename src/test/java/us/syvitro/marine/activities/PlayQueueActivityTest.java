/*
 * Exercises the now playing screen with every media store song queued in title order. It covers
 * the mini player and panel controls, the queue list and album art pager, drag, swipe and menu
 * edits of the queue, touch gestures, the seek bar, and the main screen reopened from the
 * notification intent. Each test starts PlayQueueActivity through start, which enqueues all ids in
 * the bound MusicService, then checks the service's queue, position and audio id against the
 * views. idle, settle and the polling loops advance the main looper so posted work and animations
 * finish before assertions; touch builds synthetic MotionEvent sequences for the gestures.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.service.MusicService;
import app.media.DurationFormatter;
import app.model.Song;

/**
 * A fixed screen size keeps the layout predictable: the tests read view holders by position,
 * compare toolbar and panel edges, and touch the art at fixed points down to y 400.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class PlayQueueActivityTest {
    /**
     * Every song's _id sorted by title; titles holds the matching titles at the same indexes.
     */
    private long[] ids;
    private final List<String> titles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.bindable(MusicService.class);
        // Both lists are filled from one cursor, so ids[i] and titles.get(i) name the same song.
        // The tests index up to ids[5] and expect six entries.
        List<Long> list = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title"}, null, null, "title")) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
                titles.add(c.getString(1));
            }
        }
        ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
    }

    /**
     * _id of the first row of uri whose column equals value; used to check the album_id and
     * artist_id extras of started intents.
     */
    private static long lookUp(Uri uri, String column, String value) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_id"},
                column + " = ?", new String[]{value}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Runs main looper work that is already due without advancing the clock; settle instead
     * advances it by one second, so delayed work and animations also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the screen, idles so it can bind the service, then queues all ids; the tests expect
     * ids[0] to be the audio id right after.
     */
    private PlayQueueActivity start() throws Exception {
        PlayQueueActivity activity = Robolectric.buildActivity(PlayQueueActivity.class).setup().get();
        idle();
        activity.musicService.enqueue(ids, 0, 0);
        idle();
        return activity;
    }

    /** Picasso's drawable (package-private) holds a loaded bitmap; placeholders are set as they are. */
    private static boolean loaded(ImageView image) {
        // A null view or drawable counts as not loaded, so the polling loop can start with art
        // still null.
        return image != null && image.getDrawable() != null
                && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static String text(PlayQueueActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsThePlayingSongAndItsControlsActOnTheService() throws Exception {
        PlayQueueActivity activity = start();
        // The mini player and the full panel both show the first song's title, and the queue list
        // has one row per queued song.
        assertEquals(titles.get(0), text(activity, R.id.mini_title));
        assertEquals(titles.get(0), text(activity, R.id.txt_track_name));
        assertEquals(ids.length, activity.queueAdapter.getItemCount());

        // Next moves the service to ids[1], the mini title to its title and the art pager to page
        // 1.
        activity.findViewById(R.id.mini_next).performClick();
        idle();
        assertEquals(ids[1], activity.musicService.getAudioId());
        assertEquals(titles.get(1), text(activity, R.id.mini_title));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.album_art_pager)).getCurrentItem());

        // While playing, btn_play pauses; mini_play then resumes, so both buttons reach the same
        // service.
        activity.findViewById(R.id.btn_play).performClick();
        idle();
        assertFalse(activity.musicService.isPlaying());
        activity.findViewById(R.id.mini_play).performClick();
        idle();
        assertTrue(activity.musicService.isPlaying());
    }

    @Test
    public void queueListAndArtPagerFollowTheShuffledQueue() throws Exception {
        // Written with commit so background 1 and margin_album_art are stored before the screen
        // reads them in start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("background", "1").putBoolean("margin_album_art", true).commit();
        PlayQueueActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.queue_list);
        // The first row's time text must equal the service's duration formatted by
        // DurationFormatter.
        int duration = (int) activity.musicService.duration();
        assertEquals(DurationFormatter.formatDuration(duration),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.time)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();
        idle();

        // shuffle reorders the queue around the playing song, which plays on
        activity.findViewById(R.id.btn_shuffle).performClick();
        settle();
        // One shuffle click sets shuffle mode 1; ids[1] keeps playing, and its new queue position
        // indexes it in the service queue, the adapter and the pager alike.
        assertEquals(1, activity.musicService.getShuffleMode());
        assertEquals(ids[1], activity.musicService.getAudioId());
        int position = activity.musicService.getQueuePosition();
        assertEquals(ids[1], activity.musicService.getQueue()[position]);
        assertEquals(ids[1], activity.queueAdapter.getSongId(position));
        assertEquals(position, ((ViewPager) activity.findViewById(R.id.album_art_pager)).getCurrentItem());

        // the art pager shows the album art of the entry whose album has art
        int tidewater = 0;
        // Finds the first queue row whose album is Tidewater, the album this test expects to have
        // art.
        while (!"Tidewater".equals(activity.queueAdapter.getItem(tidewater).getAlbum())) {
            tidewater++;
        }
        ViewPager pager = activity.findViewById(R.id.album_art_pager);
        pager.setCurrentItem(tidewater);
        activity.musicService.pause();
        ImageView art = null;
        // Up to 500 rounds of 20 ms of looper time plus 20 ms of real sleep; each round picks the
        // pager child whose left edge equals the pager's scroll offset, the page on screen, and
        // stops once its songimage holds a loaded picture.
        for (int i = 0; i < 500 && !loaded(art); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            for (int page = 0; page < pager.getChildCount(); page++) {
                if (pager.getChildAt(page).getLeft() == pager.getScrollX()) {
                    art = pager.getChildAt(page).findViewById(R.id.songimage);
                }
            }
        }
        assertTrue(loaded(art));

        // background 1: the playing art, blurred, fades in behind the art, which has its margin
        View panel = activity.findViewById(R.id.now_playing_panel);
        // Polls the same way until the panel background is a TransitionDrawable; its second layer
        // must be a BitmapDrawable, and margin_album_art must give the pager a positive left
        // margin.
        for (int i = 0; i < 500 && !(panel.getBackground() instanceof TransitionDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(((TransitionDrawable) panel.getBackground()).getDrawable(1) instanceof BitmapDrawable);
        assertTrue(((ViewGroup.MarginLayoutParams) pager.getLayoutParams()).leftMargin > 0);
    }

    @Test
    public void artIsCroppedAsTheSettingIsOnByDefault() throws Exception {
        PlayQueueActivity activity = start();
        // With no preference written, page 0's art uses CENTER_CROP.
        ImageView art = ((ViewPager) activity.findViewById(R.id.album_art_pager)).getChildAt(0).findViewById(R.id.songimage);
        assertEquals(ImageView.ScaleType.CENTER_CROP, art.getScaleType());
    }

    /** Sends a touch sequence to the view: each point is {x, y, milliseconds after the first}. */
    private static void touch(View view, float[]... points) {
        // All events share the down time start, and each event time is start plus the point's
        // offset. Two points give a down and an up, a tap; three or more add moves between.
        // Example: {100, 250, 0}, {100, 130, 20}, {100, 10, 40} is a 240 px upward swipe over 40
        // ms.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + (long) points[i][2], action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void queueRowsMoveRemoveAndPlayInTheService() throws Exception {
        PlayQueueActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.album_art_pager);
        // a drag of the playing row (0) to 2, as the drag manager reports it
        RecyclerView list = activity.findViewById(R.id.queue_list);
        // The three calls follow the drag manager's order. Moving the playing row 0 to 2 gives the
        // queue [1, 2, 0, 3, 4, 5] as indexes into ids; ids[0] keeps playing, its position follows
        // it to 2 and the pager moves to page 2.
        activity.queueAdapter.onItemDragStarted(0);
        activity.queueAdapter.onMoveItem(0, 2);
        activity.queueAdapter.onItemDragFinished(0, 2, true);
        idle();
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0], ids[3], ids[4], ids[5]}, activity.musicService.getQueue());
        assertEquals(ids[0], activity.queueAdapter.getSongId(2));
        assertEquals(ids[0], activity.musicService.getAudioId());
        assertEquals(2, activity.musicService.getQueuePosition());
        assertEquals(2, pager.getCurrentItem());

        // swipe a row away
        activity.queueAdapter.onSwipeItem(list.findViewHolderForAdapterPosition(3), 3, 4).performAction();
        settle();
        // Swiping row 3 removes ids[3], leaving five entries in the service, the queue list and
        // the pager.
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0], ids[4], ids[5]}, activity.musicService.getQueue());
        assertEquals(5, activity.queueAdapter.getItemCount());
        assertEquals(5, pager.getAdapter().getCount());

        // a tap on a row plays it
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Row 1 now holds ids[2], so the tap plays it and the pager moves to page 1.
        assertEquals(ids[2], activity.musicService.getAudioId());
        assertEquals(1, pager.getCurrentItem());

        // a song queued twice gets a row of its own
        activity.enqueueSong(activity.queueAdapter.getItem(0), 2, 2);
        settle();
        // Row 0's song, ids[1], is queued again and appears as a sixth row at index 5, while
        // ids[2] keeps playing and the pager stays on page 1.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(ids[1], activity.queueAdapter.getSongId(5));
        assertEquals(ids[2], activity.musicService.getAudioId());
        assertEquals(1, pager.getCurrentItem());

        // emptied row by row: nothing is left to show, the mini player hides
        while (activity.queueAdapter.getItemCount() > 0) {
            new PlayQueueMenuListener(activity, activity.queueAdapter.getItem(0), 0).onMenuItemClick(new RoboMenuItem(R.string.remove));
            settle();
        }
        // The loop applies the Remove item to row 0 until no rows remain, settling after each; the
        // service queue and the pager are then empty and the mini player is GONE.
        assertEquals(0, activity.musicService.getQueue().length);
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.mini_player).getVisibility());
    }

    @Test
    public void songMenuOpensTheAlbumAndArtist() throws Exception {
        PlayQueueActivity activity = start();
        Song song = activity.queueAdapter.getItem(1);
        // the row's menu button shows the song menu; "go to album" is its second entry
        RecyclerView list = activity.findViewById(R.id.queue_list);
        // The popup entry at index 1 opens the album screen with the song's album name and its
        // Albums table id; go_artist then opens the artist screen with the Artists table id for
        // the song's artist.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.optionbutton).performClick();
        idle();
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 1, 0);
        idle();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(song.getAlbum(), album.getStringExtra("album"));
        assertEquals(lookUp(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", song.getAlbum()), album.getLongExtra("album_id", -1));
        new PlayQueueMenuListener(activity, song, 1).onMenuItemClick(new RoboMenuItem(R.string.go_artist));
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(lookUp(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", song.getArtist()), artist.getLongExtra("artist_id", -1));
    }

    @Test
    public void gesturesOnTheMiniPlayerAndTheArtDriveThePanelAndPlayback() throws Exception {
        PlayQueueActivity activity = start();
        settle();
        // a tap on the mini player opens the panel, back closes it
        touch(activity.findViewById(R.id.mini_player), new float[]{100, 30, 0}, new float[]{100, 30, 50});
        settle();
        // A down and up at the same point 50 ms apart is a tap, which expands the panel;
        // onBackPressed collapses it.
        assertTrue(activity.slidingPanel.isPanelExpanded());
        activity.onBackPressed();
        settle();
        assertFalse(activity.slidingPanel.isPanelExpanded());
        // a swipe up on the mini player opens it
        touch(activity.findViewById(R.id.mini_player), new float[]{100, 250, 0}, new float[]{100, 130, 20}, new float[]{100, 10, 40});
        settle();
        // A 240 px upward move over 40 ms expands the panel; with the default background the
        // panel's top meets the toolbar's bottom.
        assertTrue(activity.slidingPanel.isPanelExpanded());
        // background 2 (the default) keeps the toolbar above the open panel
        assertEquals(activity.findViewById(R.id.toolbar).getBottom(), activity.findViewById(R.id.now_playing_panel).getTop());

        ViewPager pager = activity.findViewById(R.id.album_art_pager);
        View art = pager.getChildAt(0).findViewById(R.id.songimage);
        // double tap: pause
        touch(art, new float[]{50, 50, 0}, new float[]{50, 50, 40});
        // idleFor moves the clock that touch reads, so the second tap lands 100 ms after the
        // first; the two taps count as a double tap and pause playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(art, new float[]{50, 50, 0}, new float[]{50, 50, 40});
        idle();
        assertFalse(activity.musicService.isPlaying());
        settle();
        // single tap: the queue list hides
        touch(art, new float[]{50, 50, 0}, new float[]{50, 50, 40});
        settle();
        // After settle, one more tap hides the queue list.
        assertEquals(View.GONE, activity.findViewById(R.id.queue_list).getVisibility());
        // swipe up: next track; swipe down: the panel closes
        touch(art, new float[]{50, 400, 0}, new float[]{50, 250, 20}, new float[]{50, 100, 40});
        idle();
        // A 300 px upward swipe on the art skips to ids[1]; the same swipe downward collapses the
        // panel.
        assertEquals(ids[1], activity.musicService.getAudioId());
        touch(art, new float[]{50, 100, 0}, new float[]{50, 250, 20}, new float[]{50, 400, 40});
        settle();
        assertFalse(activity.slidingPanel.isPanelExpanded());
        // paging the art to another entry plays it
        pager.setCurrentItem(3);
        settle();
        // Paging the pager to page 3 plays ids[3].
        assertEquals(ids[3], activity.musicService.getAudioId());
    }

    @Test
    public void progressFollowsPlaybackAndSeeksTheService() throws Exception {
        PlayQueueActivity activity = start();
        // After 2.1 s of looper time the bar's max equals the duration, progress is at least 1500
        // and the position text reads 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        SeekBar bar = activity.findViewById(R.id.progress_bar);
        assertEquals(activity.musicService.duration(), bar.getMax());
        assertTrue(bar.getProgress() >= 1500);
        assertEquals("0:02", text(activity, R.id.txt_position));

        // A tap at the bar's centre seeks the service to about half the duration, within a tenth
        // of it. Example: for a 200000 ms song the position must lie strictly between 80000 and
        // 120000.
        touch(bar, new float[]{bar.getWidth() / 2f, bar.getHeight() / 2f, 0}, new float[]{bar.getWidth() / 2f, bar.getHeight() / 2f, 40});
        idle();
        long half = activity.musicService.duration() / 2;
        assertTrue(Math.abs(activity.musicService.position() - half) < activity.musicService.duration() / 10);
    }

    @Test
    public void mainScreenOpenedFromTheNotificationShowsTheNowPlayingPanel() throws Exception {
        PlayQueueActivity first = start();
        // The intent carries notify true; the main screen built with it must show the panel
        // expanded with the first song's title.
        Intent notify = new Intent(first, MainActivity.class).putExtra("notify", true);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, notify).setup();
        MainActivity main = controller.get();
        settle();
        assertTrue(main.slidingPanel.isPanelExpanded());
        assertEquals(titles.get(0), text(main, R.id.mini_title));
        // the notification tapped again while the screen is open
        main.slidingPanel.collapsePanel();
        settle();
        // newIntent delivers the same intent to the running screen, which must expand the
        // collapsed panel again.
        controller.newIntent(notify);
        settle();
        assertTrue(main.slidingPanel.isPanelExpanded());
    }
}
