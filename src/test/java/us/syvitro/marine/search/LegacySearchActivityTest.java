/*
 * Robolectric tests of the search screens. LegacySearchActivity is started with a
 * SearchManager.QUERY extra and shows its matches in a GridView. The tests check the row titles,
 * the highlight span on the query, what tapping a track, an artist or an album starts or queues,
 * the row overflow menu's "add to queue", and that a query with no match empties the grid. One
 * test covers SearchActivity's RecyclerView while a folder is excluded in the "ignore"
 * preferences. Results arrive from background work, so search and waitFor alternate short real
 * sleeps with main-looper idling until a condition holds or a bound runs out, and the assertions
 * run afterwards.
 */
package us.syvitro.marine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Context;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.LegacySearchActivity;
import us.syvitro.marine.activities.SearchActivity;
import us.syvitro.marine.service.MusicService;

/**
 * The setUp here matches the main screen tests: device, storage permission and bindable
 * MusicService are prepared before any activity is built.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacySearchActivityTest {
    @Before
    public void setUp() throws Exception {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.bindable(MusicService.class);
    }

    private LegacySearchActivity search(String query) throws Exception {
        // The query travels in the launch intent as SearchManager.QUERY, the extra a system search
        // hands to a searchable activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LegacySearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
        LegacySearchActivity activity = Robolectric.buildActivity(LegacySearchActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_base);
        // Polls for at most 200 rounds of 10 ms (about 2 s of wall time) and stops early once the
        // grid has rows or an empty view has been set. It expects the grid to have an adapter as
        // soon as setup() returns.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0 && grid.getEmptyView() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row for every
            // position, so rows are read without the grid having been laid out.
            View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.line_one)).getText().toString());
        }
        return titles;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Waits at most 300 rounds of 10 ms (about 3 s) and returns quietly on timeout, so the
        // caller's own assertion is what reports a failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheAlbumAndItsTracksAndTappingATrackQueuesTheFoundTracks() throws Exception {
        LegacySearchActivity activity = search("ti");
        GridView grid = activity.findViewById(R.id.grid_base);
        // "ti" yields the album first and then three tracks; title order here comes from the
        // adapter, not from sorting in the test.
        assertEquals(List.of("Tidewater", "Harbour Lights", "Salt Wind", "Low Tide"), titles(grid));
        // the query is highlighted where a word starts with it
        Spanned album = (Spanned) ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.line_one)).getText();
        // The first ForegroundColorSpan on "Tidewater" covers characters 0 to 2, the length of the
        // two-letter query at the start of the word.
        ForegroundColorSpan span = album.getSpans(0, album.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, album.getSpanStart(span));
        assertEquals(2, album.getSpanEnd(span));

        // Position 2 is "Salt Wind" in the list above; its adapter id is what the service later
        // reports as the current audio id.
        long saltWind = grid.getAdapter().getItemId(2);
        grid.performItemClick(null, 2, saltWind);
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The three queued entries are the three track rows the search found, and playback is
        // positioned on the tapped one.
        assertEquals(3, activity.getMusicService().getQueue().length);
        assertEquals(saltWind, activity.getMusicService().getAudioId());
    }

    @Test
    public void tappingAnArtistOrAlbumOpensItsBrowserAndTheRowMenuQueuesTheAlbum() throws Exception {
        LegacySearchActivity activity = search("reef");
        GridView grid = activity.findViewById(R.id.grid_base);
        assertEquals("Ada Reef", titles(grid).get(0));
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        // The artist browser receives the row's display name in the "artist" extra.
        assertEquals("Ada Reef", artist.getStringExtra("artist"));

        // A second activity is built for the new query; the first one is left as it was.
        activity = search("tide");
        grid = activity.findViewById(R.id.grid_base);
        assertEquals("Tidewater", titles(grid).get(0));
        long albumId = grid.getAdapter().getItemId(0);
        grid.performItemClick(null, 0, albumId);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), album.getComponent().getClassName());
        // The -1 default means a missing "album_id" extra fails the comparison instead of matching
        // by accident.
        assertEquals(albumId, album.getLongExtra("album_id", -1));

        // The row's overflow button: "add to queue" appends the album's tracks
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.optionbutton).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        int position = 0;
        // Menu item ids are compared with the string resource R.string.add_to_queue; the scan has
        // no bound, so a menu without that item ends in an exception from the adapter.
        while (((MenuItem) menu.getAdapter().getItem(position)).getItemId() != R.string.add_to_queue) {
            position++;
        }
        menu.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> albumSongs = new ArrayList<>();
        // The album's songs are read straight from MediaStore, and the queue is compared as a set:
        // same length, and each queued id belongs to the album, with order unchecked.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "album_id = ?", new String[]{String.valueOf(albumId)}, null)) {
            while (c.moveToNext()) {
                albumSongs.add(c.getLong(0));
            }
        }
        long[] queued = activity.getMusicService().getQueue();
        assertEquals(albumSongs.size(), queued.length);
        for (long id : queued) {
            assertTrue(albumSongs.contains(id));
        }
    }

    @Test
    public void typingAQueryThatMatchesNothingClearsTheEarlierResults() throws Exception {
        LegacySearchActivity activity = search("ti");
        GridView grid = activity.findViewById(R.id.grid_base);
        assertEquals(4, grid.getAdapter().getCount());
        // Calls the query listener directly, as a SearchView would on each keystroke.
        activity.onQueryTextChange("zzz");
        // The grid's empty view is set once the new, empty result lands, so it is what the wait
        // watches for.
        waitFor(() -> grid.getEmptyView() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());
    }

    @Test
    public void theLibrarySearchFindsTheTitleWhileAnotherFolderIsExcluded() throws Exception {
        // The exclusion is written with commit() before SearchActivity starts, so the search runs
        // with a folder excluded that does not hold the matching song.
        RuntimeEnvironment.getApplication().getSharedPreferences("ignore", Context.MODE_PRIVATE).edit()
                .putString("excluded", "/sdcard/Podcasts%,").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, "Low");
        RecyclerView list = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // the songs header and Low Tide
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Generic form of the depth-first search used for the popup: it returns the first view of the
     * class, the root included, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
