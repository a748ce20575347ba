package us.syvitro.marine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.media.AppSettings;
import app.model.LibraryItem;
import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BaseSettingsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
        idle();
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
        for (LibraryItem tab : AppSettings.getInstance(activity).getTabs(true, true)) {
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
}
