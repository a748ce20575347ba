/*
 * Builds the main screen on top of the now-playing activity. onCreate finds or creates the drawer
 * fragment and, on a fresh start only, puts the library pager on the saved start page.
 * onPostCreate then fills the drawer's rows, which must wait until the drawer's view exists. The
 * "notify" extra is read in onCreate but acted on only in onServiceBound, while a later intent
 * carrying it expands the panel at once. Each metadata change refreshes the drawer header from the
 * bound service, and drawer rows route to the library, the equalizer or the settings screen.
 */
package us.syvitro.marine.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.media.AppSettings;
import app.prompt.ActivityLauncher;
import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;
import us.syvitro.marine.fragments.LibraryPageFragment;
import us.syvitro.marine.fragments.NavigationDrawerFragment;

/**
 * The main screen: the navigation drawer with the now-playing header, the library pager in the
 * container and the now-playing panel (PlayQueueActivity).
 * Started with extra "notify" = true (notification, widget) it opens the now-playing panel.
 */
public class MainActivity extends PlayQueueActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment drawerFragment;
    private boolean fabInitialized = false;
    private boolean openNowPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // After recreation the fragment manager restores the drawer fragment. Only when none
        // exists is a new one committed, and commitNow attaches it before onPostCreate calls setUp
        // on it.
        if (drawerFragment == null) {
            drawerFragment = new NavigationDrawerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, drawerFragment).commitNow();
        }
        // After recreation the restored library fragment is kept, so the user's page is not reset
        // to the start page.
        if (savedInstanceState == null) {
            // the library opens on the start page (a tab type)
            LibraryPageFragment library = new LibraryPageFragment();
            Bundle args = new Bundle();
            args.putInt("pos", AppSettings.getInstance2(this).getDefaultPage());
            library.setArguments(args);
            ActivityLauncher.replaceFragment(this, library);
        }
        // Stored rather than acted on here; onServiceBound reads and clears it once the service is
        // available.
        openNowPlaying = getIntent().getBooleanExtra("notify", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the drawer's list exists once its view is created, which is after onCreate
        drawerFragment.setUp(drawerLayout,
                new int[]{R.drawable.ic_library_music, R.drawable.ic_equalizer, R.drawable.ic_settings},
                new String[]{getString(R.string.library), getString(R.string.equalizer), getString(R.string.settings)}, 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls must see the newest intent, not the one that first started the
        // activity.
        setIntent(intent);
        if (intent.getBooleanExtra("notify", false)) {
            // The activity is already running here, so the panel expands directly instead of
            // waiting for a bind.
            openNowPlaying();
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        if (openNowPlaying) {
            // Cleared before posting, so a later rebinding of the service does not open the panel
            // a second time.
            openNowPlaying = false;
            // opened from the notification or a widget: show the panel once the music plays
            Handler handler = new Handler();
            handler.post(new PlayQueuePanelRunnable(this, handler));
        }
    }

    @Override
    protected void onMetaChanged() {
        super.onMetaChanged();
        // Metadata can arrive before the drawer's view is created; the header is skipped until
        // then.
        if (musicService == null || drawerFragment == null || drawerFragment.getView() == null) {
            return;
        }
        try {
            // A negative audio id means no track is loaded, so the header goes back to its
            // default.
            if (musicService.getAudioId() >= 0) {
                String artist = musicService.getArtistName();
                // the header's round image is the artist's
                drawerFragment.showNowPlaying(ActivityLauncher.buildArtistKey(musicService.getArtistId(), artist),
                        musicService.getTrackName(), artist);
            } else {
                drawerFragment.resetHeader();
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Drawer rows (the header is 0): 1 library, 2 equalizer, 3 settings. */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position 0 is the header; it and any value above 3 fall through with no action. Row 1
        // builds a library fragment without the "pos" argument that onCreate sets.
        switch (position) {
            case 1:
                ActivityLauncher.replaceFragment(this, new LibraryPageFragment());
                break;
            case 2:
                ActivityLauncher.openEqualizer(this);
                break;
            case 3:
                startActivity(new Intent(this, BaseSettingsActivity.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, LegacySearchActivity.class));
            return true;
        }
        // Returning false leaves the home event unconsumed and skips the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            // the drawer fragment's handler opens the drawer
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise PlayQueueActivity collapses an expanded
        // panel or leaves.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void initFab() {
        super.initFab();
        // Records that the FAB setup ran; isFabInitialized reports it.
        fabInitialized = true;
    }

    public boolean isFabInitialized() {
        return fabInitialized;
    }

    /** MediaStore id of the artist with this name, or -1. */
    public long getArtistId(Context context, String artistName) {
        long id = -1;
        // The artist name must match exactly; if several rows share it, the first row's id wins,
        // and a null cursor or no row leaves -1.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID}, MediaStore.Audio.Artists.ARTIST + "=?",
                new String[]{artistName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }
}
