/*
 * Drives the album, artist, folder, smart playlist and playlist screens under Robolectric against
 * the media store content present after Device.install. It checks what their lists show and what
 * their menus and row taps put into the bound MusicService. Expected values come from the content
 * resolver through ids and id, so each assertion compares a screen against the store itself. Each
 * test opens a screen with start, which polls the main looper until the background load sets the
 * RecyclerView adapter, and then reads rows or acts on the adapter. The playlist test also reads
 * the Members table after each edit, in play_order.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.service.MusicService;

/**
 * The fixed screen size matters because a RecyclerView binds views only for rows it lays out, and
 * findViewHolderForAdapterPosition returns null for rows off screen; the tests tap rows up to
 * position 2 through their holders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class BrowseActivitiesTest {
    private Application app;

    /**
     * Each test starts from a fresh application, with the device content installed, storage write
     * permission granted and MusicService bindable; the tests later read activity.musicService, so
     * binding must be possible before any screen starts.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.bindable(MusicService.class);
    }

    /**
     * Returns the first column of every matching row as a long, in the given order, or in the
     * provider's order when order is null. column goes into the projection as written, so an
     * expression such as "DISTINCT album_id" gives one entry per distinct album. With no args the
     * selection args array is empty, as members passes it.
     */
    private long[] ids(Uri uri, String column, String where, String order, String... args) {
        List<Long> list = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, where, args, order)) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        }
        // Unboxed into a primitive array because the results are compared by assertArrayEquals
        // with the long[] that MusicService.getQueue returns.
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * The _id of the first row matching where with one argument; with no match, index 0 of the
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    private long id(Uri uri, String where, String arg) {
        return ids(uri, "_id", where, null, arg)[0];
    }

    /** Starts the screen and waits for its list (loaded in the background). */
    private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Polls at most 500 times, idling the main looper and sleeping 20 ms each round, about 10
        // seconds in all, for the background load to deliver an adapter; the loop itself does not
        // fail when none arrives.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any work queued after the adapter arrived, before the screen is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int rows(Activity activity) {
        // Counts adapter items, not laid-out views, so rows off screen count too.
        return ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    @Test
    public void albumScreenListsItsTracksAndItsMenuQueuesThem() throws Exception {
        long album = id(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album = ?", "Tidewater");
        // The album's track ids sorted by track number are what the menu's queue must equal
        // exactly; the assertion below pins Tidewater to two tracks.
        long[] tracks = ids(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", "album_id = ?", "track", String.valueOf(album));
        assertEquals(2, tracks.length);
        BrowseTrackActivity activity = start(BrowseTrackActivity.class, new Intent()
                .putExtra("album_id", album).putExtra("album", "Tidewater").putExtra("artist", "Ada Reef"));
        assertEquals(2, rows(activity));
        assertEquals("Tidewater", activity.getSupportActionBar().getTitle());

        // the toolbar's options: play, play next, add to queue, add to playlist
        shadowOf(activity).clickMenuItem(R.id.menu_options);
        // The options click opens a popup; after idling, item 2, the third entry in the list above
        // (add to queue), puts exactly the album's tracks into the queue in track order, with
        // tracks[0] as the audio id.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(tracks, activity.musicService.getQueue());
        assertEquals(tracks[0], activity.musicService.getAudioId());

        // a tap on a row plays the album from that row
        ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap on row 1 keeps the whole album queued but moves the audio id to tracks[1], the
        // tapped row.
        assertArrayEquals(tracks, activity.musicService.getQueue());
        assertEquals(tracks[1], activity.musicService.getAudioId());
    }

    @Test
    public void artistScreenListsItsAlbumsOpensOneAndQueuesAllSongs() throws Exception {
        long artist = id(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist = ?", "Ada Reef");
        // songs holds every track by the artist; albums holds its distinct album ids, whose count
        // must equal the artist screen's rows.
        long[] songs = ids(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", "artist_id = ?", null, String.valueOf(artist));
        long[] albums = ids(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "DISTINCT album_id", "artist_id = ?", null, String.valueOf(artist));
        BrowseAlbumActivity activity = start(BrowseAlbumActivity.class, new Intent()
                .putExtra("artist_id", artist).putExtra("artist", "Ada Reef"));
        assertEquals(albums.length, rows(activity));

        RecyclerView list = activity.findViewById(R.id.list);
        // Robolectric does not open the next screen; it records the started intent, which
        // getNextStartedActivity returns.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), next.getComponent().getClassName());
        String album = next.getStringExtra("album");
        // The album_id extra must equal the Albums table id for the album name the same intent
        // carries.
        assertEquals(id(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album = ?", album), next.getLongExtra("album_id", -1));

        // The play item goes straight to BrowseAlbumMenuListener. The queue is cloned so sorting
        // leaves the service's array alone, and both arrays are sorted because only which songs
        // are queued is checked, not their order.
        new BrowseAlbumMenuListener(activity).onMenuItemClick(new RoboMenuItem(R.id.play));
        shadowOf(Looper.getMainLooper()).idle();
        long[] queued = activity.musicService.getQueue().clone();
        Arrays.sort(queued);
        Arrays.sort(songs);
        assertArrayEquals(songs, queued);
    }

    @Test
    public void trackScreenListsAFolderOrASmartPlaylist() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        BrowseTrackActivity folder = start(BrowseTrackActivity.class, new Intent()
                .putExtra("folder_path", music.getPath()).putExtra("folder", "Music"));
        // The Music folder under external storage and the playlist id -2 named Last added each
        // list six songs.
        assertEquals(6, rows(folder));
        BrowseTrackActivity lastAdded = start(BrowseTrackActivity.class, new Intent()
                .putExtra("playlist_id", -2L).putExtra("playlist", "Last added"));
        assertEquals(6, rows(lastAdded));
    }

    /**
     * Audio ids of a playlist's members ordered by play_order, the order the playlist screen
     * edits.
     */
    private long[] members(long playlist) {
        return ids(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), "audio_id", null, "play_order");
    }

    @Test
    public void playlistScreenReordersRemovesAndDropsDuplicatesInTheMediaStore() throws Exception {
        // All songs sorted by title give the test fixed names songs[0] to songs[3].
        long[] songs = ids(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", null, "title");
        ContentValues values = new ContentValues();
        values.put("name", "Mix");
        // The new playlist's id is the last segment of the uri that insert returns.
        long playlist = Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
        // Members are inserted in this order, with songs[0] three times, so the playlist starts as
        // [s0, s1, s2, s0, s3, s0], six rows.
        for (long song : new long[]{songs[0], songs[1], songs[2], songs[0], songs[3], songs[0]}) {
            ContentValues member = new ContentValues();
            member.put("audio_id", song);
            app.getContentResolver().insert(members, member);
        }
        PlaylistTrackActivity activity = start(PlaylistTrackActivity.class, new Intent()
                .putExtra("playlist_id", playlist).putExtra("playlist", "Mix"));
        assertEquals(6, rows(activity));

        // drag row 0 to 2, as the drag manager reports it
        activity.queueAdapter.onItemDragStarted(0);
        activity.queueAdapter.onMoveItem(0, 2);
        activity.queueAdapter.onItemDragFinished(0, 2, true);
        shadowOf(Looper.getMainLooper()).idle();
        // After the start, move, finish sequence with the result flag true, moving row 0 to 2
        // gives [s1, s2, s0, s0, s3, s0] in the store, and the adapter's row 2 is songs[0].
        assertArrayEquals(new long[]{songs[1], songs[2], songs[0], songs[0], songs[3], songs[0]}, members(playlist));
        assertEquals(songs[0], activity.queueAdapter.getSongId(2));

        // swipe row 0 away, then one of the song's two rows
        RecyclerView list = activity.findViewById(R.id.list);
        // performAction applies the result that onSwipeItem returns. Swiping row 0 removes
        // songs[1], leaving [s2, s0, s0, s3, s0].
        activity.queueAdapter.onSwipeItem(list.findViewHolderForAdapterPosition(0), 0, 4).performAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[]{songs[2], songs[0], songs[0], songs[3], songs[0]}, members(playlist));
        // Row 2 is now a songs[0] row; removing it leaves [s2, s0, s3, s0] in the store and four
        // rows on screen.
        activity.queueAdapter.onSwipeItem(list.findViewHolderForAdapterPosition(2), 2, 4).performAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[]{songs[2], songs[0], songs[3], songs[0]}, members(playlist));
        assertEquals(4, rows(activity));

        // remove duplicates
        shadowOf(activity).clickMenuItem(R.id.remove_duplicates);
        // Duplicate removal ends in the background, so this polls at most 500 rounds of 20 ms
        // until three rows remain; the first copy of each song stays, giving [s2, s0, s3].
        for (int i = 0; i < 500 && rows(activity) != 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertArrayEquals(new long[]{songs[2], songs[0], songs[3]}, members(playlist));
        assertEquals(3, rows(activity));

        // the menu plays the playlist; a tap on a row plays it from there
        new PlaylistTrackMenuListener(activity).onMenuItemClick(new RoboMenuItem(R.id.play));
        shadowOf(Looper.getMainLooper()).idle();
        // Play queues the members in play_order; the tap on row 2 then plays songs[3].
        assertArrayEquals(new long[]{songs[2], songs[0], songs[3]}, activity.musicService.getQueue());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(songs[3], activity.musicService.getAudioId());
    }
}
