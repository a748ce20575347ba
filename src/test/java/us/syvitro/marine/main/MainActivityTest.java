/*
 * Robolectric tests that build the main activity, let its background loaders deliver, and then
 * check the library pager, its tabs' list contents, the tab menus, and what survives a recreate,
 * along with the navigation drawer's rows starting other activities. The helpers share one
 * pattern: tab finds a fragment by class among the LibraryPagerFragment's child fragments, and
 * list walks a view tree depth-first for the first RecyclerView, so a test can go from a tab class
 * straight to its adapter. settle and frames both push the main looper forward in simulated time,
 * and settle also sleeps in real time so work on other threads can post back. setUp prepares the
 * device, the storage permission and the service before any activity is built.
 */
package us.syvitro.marine.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import app.media.ThemeSettings;
import stubs.media.Device;
import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.adapter.PlayQueueAdapter;
import us.syvitro.marine.fragments.AlbumsFragment;
import us.syvitro.marine.fragments.ArtistsFragment;
import us.syvitro.marine.fragments.GenreFragment;
import us.syvitro.marine.fragments.LibraryPagerFragment;
import us.syvitro.marine.fragments.NavigationDrawerFragment;
import us.syvitro.marine.fragments.PlayQueueFragment;
import us.syvitro.marine.fragments.PlaylistsListFragment;
import us.syvitro.marine.fragments.QueueFragment;
import us.syvitro.marine.fragments.SongsFragment;
import us.syvitro.marine.service.MusicService;

/** The main screen: the library pager with a tab per enabled library item listing the sample library, the tab menus, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Device.install();
        // The grant goes on the shadow application, so permission checks made against it for
        // WRITE_EXTERNAL_STORAGE succeed during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called for its effect before any activity is built; the MusicService it returns is not
        // kept here.
        Device.bindable(MusicService.class);
    }

    /** Lets the loaders (background threads) deliver. */
    public static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms real sleep plus 300 ms of looper time give about 300 ms of wall
        // time and 3 s of simulated time, so messages posted from other threads and delayed
        // main-thread messages both get run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Draws the screen for a second of frames, as the device would while the drawer slides. */
    static void frames(MainActivity activity) {
        // The bitmap is sized from the decor view, so the window must already be laid out, because
        // Bitmap.createBitmap rejects a zero width or height.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty draws with 16 ms of looper time after each advance the clock by 480 ms, letting
        // the drawer's open or close animation run through draw passes as it would on screen.
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Only the direct children of a top-level LibraryPagerFragment are searched, and the first
     * instance of the class wins; a missing tab fails the test with its class name instead of
     * returning null.
     */
    static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment top : activity.getSupportFragmentManager().getFragments())
            if (top instanceof LibraryPagerFragment)
                for (Fragment f : top.getChildFragmentManager().getFragments())
                    if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Pre-order depth-first search that returns the view itself if it is a RecyclerView. A null
     * view or a tree without a RecyclerView gives null, so callers that chain getAdapter() fail
     * with a NullPointerException in that case.
     */
    static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    public static RecyclerView list(MainActivity activity, Class<? extends Fragment> type) {
        // Combines the two lookups, so the result is the first RecyclerView in the tab fragment's
        // view, which may be null if the fragment has no view yet.
        return list(tab(activity, type).getView());
    }

    static String firstTitle(RecyclerView list) {
        // Expects the list's adapter to be a PlayQueueAdapter with at least one song; any other
        // adapter throws ClassCastException, and an empty list throws IndexOutOfBoundsException.
        return ((PlayQueueAdapter) list.getAdapter()).getSongs().get(0).getTitle();
    }

    @Test
    public void tabsListTheLibraryAndTheirMenusChangeAndKeepTheView() throws Exception {
        // commit() writes synchronously, so the start page and the tinted navigation bar are
        // stored before setup() runs the activity's creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_page", "1").putBoolean("tinted_navigation_bar", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The tab lists load in the background, so every count below is read only after settle().
        settle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // the start page (Albums) and the theme colour on the navigation bar
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ThemeSettings.getInstance().getThemeColor(), activity.getWindow().getNavigationBarColor());
        // the default "choose_tab": Songs, Albums, Artists, Folders, Playlists, Personalized, Genres
        assertEquals(7, pager.getAdapter().getCount());
        // Both sides are upper-cased, so the check holds whether or not the pager shows its titles
        // in capitals.
        assertEquals(activity.getString(R.string.songs).toUpperCase(), pager.getAdapter().getPageTitle(0).toString().toUpperCase());
        assertEquals(6, list(activity, SongsFragment.class).getAdapter().getItemCount());
        assertEquals(4, list(activity, ArtistsFragment.class).getAdapter().getItemCount());
        assertEquals(3, list(activity, AlbumsFragment.class).getAdapter().getItemCount());
        assertEquals(4, list(activity, GenreFragment.class).getAdapter().getItemCount());
        assertEquals(1, list(activity, QueueFragment.class).getAdapter().getItemCount());
        assertTrue(list(activity, PlaylistsListFragment.class).getAdapter().getItemCount() > 0);
        // The recently added list is looked up by its id because list() returns the first
        // RecyclerView in the fragment's tree, which need not be this one.
        RecyclerView recentlyAdded = tab(activity, PlayQueueFragment.class).getView().findViewById(R.id.recyclerview_recently_added);
        assertEquals(6, recentlyAdded.getAdapter().getItemCount());

        // sort order Z-A on the songs
        RecyclerView songs = list(activity, SongsFragment.class);
        // The songs reference is kept across the sort, so the second assertion shows the same
        // RecyclerView's adapter being refilled: the first title goes from "Deep Current" to "Salt
        // Wind".
        assertEquals("Deep Current", firstTitle(songs));
        tab(activity, SongsFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_za));
        // The re-sorted list is loaded asynchronously like the first one, so it is only visible
        // after another settle().
        settle();
        assertEquals("Salt Wind", firstTitle(songs));

        // the albums as a grid of three columns, kept when the screen is made again
        ArtistsFragment albums = tab(activity, ArtistsFragment.class);
        // Grid view is chosen before the column count, and the GridLayoutManager cast below needs
        // the list to be in grid mode.
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_as_grid));
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.menu_three_columns));
        assertEquals(3, ((GridLayoutManager) list(activity, ArtistsFragment.class).getLayoutManager()).getSpanCount());
        // Moving to page 2 before the recreate makes the later check meaningful: a restored pager
        // must report 2, not the stored start page 1.
        pager.setCurrentItem(2);
        controller.recreate();
        // recreate() destroys the old instance and builds a new one, so the activity variable is
        // reassigned and the lists must settle again before use.
        activity = controller.get();
        settle();
        assertEquals(3, ((GridLayoutManager) list(activity, ArtistsFragment.class).getLayoutManager()).getSpanCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void drawerItemsLeadToTheirPlaces() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationDrawerFragment fragment = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView items = (ListView) fragment.getView();
        // The drawer is a plain ListView with four rows, and rows 2 and 3 are matched by index
        // with the two target activities in places.
        assertEquals(4, items.getCount());

        int[] rows = {2, 3};
        Class<?>[] places = {EqualizerActivity.class, BaseSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Clicking the home item opens the drawer, and frames() runs the slide animation so
            // isDrawerOpen reports the finished state.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            frames(activity);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // The click passes a null view, with the position doubling as the id, which is enough
            // for the list's item-click listener.
            items.performItemClick(null, rows[i], rows[i]);
            frames(activity);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // getNextStartedActivity removes the intent it returns, so each pass of the loop
            // checks only the start caused by its own row.
            assertEquals(places[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
