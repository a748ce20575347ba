package us.syvitro.marine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.media.AppSettings;
import app.media.ArtworkCache;
import app.media.ThemeSettings;
import app.model.LibraryItem;
import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.ThemeDrawableActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BaseSettingsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
        idle();
    }

    @After
    public void forgetSettings() {
        // AppSettings is a process-wide singleton that outlives this test's application
        AppSettings.getInstance(activity).getPrefs().edit().clear().commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragmentCompat page() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (PreferenceFragmentCompat) fragment;
    }

    /** Opens a page from the root list, as a tap on its entry does. */
    private PreferenceFragmentCompat open(String key) {
        page().findPreference(key).performClick();
        idle();
        return page();
    }

    @Test
    public void everyPageOfTheRootListOpens() {
        PreferenceScreen root = page().getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference entry = root.getPreference(i);
            entry.performClick();
            idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(entry.getFragment(), shown.getClass().getName());
            assertEquals(entry.getTitle(), activity.getTitle());
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void chooseTabsChangesTheLibraryTabs() {
        open("page_display").findPreference("choose_tab").performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.getCustomView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // the first row (Songs) is switched off
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(false);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        List<LibraryItem> tabs = AppSettings.getInstance(activity).getTabs(true, true);
        assertEquals(6, tabs.size());
        for (LibraryItem tab : tabs) {
            assertTrue(tab.getType() != 0);
        }
    }

    @Test
    public void shakeThresholdDialogStoresTheThreshold() {
        Preference shake = open("page_general").findPreference("shake_threshold");
        shake.performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.getCustomView().findViewById(R.id.seekBar)).setProgress(35);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(3.5f, AppSettings.getInstance(activity).getShakeThreshold(), 0f);
        assertEquals("3.5", shake.getSummary());
    }

    @Test
    public void accentColourAndBackgroundImageAreStored() throws Exception {
        open("page_theme").findPreference("accent_color").performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((GridLayout) dialog.getCustomView().findViewById(R.id.grid)).getChildAt(2).performClick();
        int picked = activity.getResources().obtainTypedArray(R.array.colors1).getColor(2, 0);
        assertEquals(picked, ThemeSettings.getInstance().getAccentColor());
        assertEquals(picked, AppSettings.getInstance(activity).getAccentColor());

        ThemeDrawableActivity images = Robolectric.buildActivity(ThemeDrawableActivity.class).setup().get();
        RecyclerView grid = images.findViewById(R.id.songslist);
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(1).performClick();
        assertEquals(1, AppSettings.getInstance(activity).getThemeBackgroundPos());
    }

    @Test
    public void aColourTappedAfterRotationClosesThePicker() {
        ActivityController<BaseSettingsActivity> controller = Robolectric.buildActivity(BaseSettingsActivity.class).setup();
        activity = controller.get();
        open("page_theme").findPreference("accent_color").performClick();
        idle();
        controller.recreate();
        activity = controller.get();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((GridLayout) dialog.getCustomView().findViewById(R.id.grid)).getChildAt(2).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingAlbumImagesLeavesTheArtistImages() throws Exception {
        File album = ArtworkCache.getInstance().getCacheFile(activity, 2, 5);
        File artist = ArtworkCache.getInstance().getCacheFile(activity, 3, 7);
        album.getParentFile().mkdirs();
        assertTrue(album.createNewFile() && artist.createNewFile());
        open("page_meta_data").findPreference("delete_album_images").performClick();
        for (int i = 0; i < 100 && album.exists(); i++) {
            Thread.sleep(10);
        }
        idle();
        assertFalse(album.exists());
        assertTrue(artist.exists());
    }
}
