/*
 * Hosts the settings pages in one container. The root list is added once, each page chosen from it
 * replaces the container and goes on the back stack, and the screen title follows the page shown.
 * The colour pickers and seek bar dialogs save the chosen value to AppSettings as soon as it is
 * picked. Colours are also pushed to ThemeSettings before the caller's listener is told.
 */
package us.syvitro.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.Theme;

import app.dialog.ColorPickerDialog;
import app.dialog.SeekBarDialog;
import app.dialog.SimpleColorPickerDialog;
import app.media.AppSettings;
import app.media.ThemeSettings;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BaseMusicActivity;

/**
 * The settings screen: a root list of the settings pages (R.xml.settings_root, each entry names
 * its fragment), the pages themselves, and the pickers and threshold dialogs the pages open.
 */
public class BaseSettingsActivity extends BaseMusicActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /** The list of settings pages. */
    public static class RootFragment extends com.takisoft.preferencex.PreferenceFragmentCompat {
        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_root, rootKey);
            // The root title; pages set their own in onPreferenceStartFragment.
            getActivity().setTitle(R.string.settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the shown page itself; adding the root
        // again would put a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new RootFragment()).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back at the root list, the page title set in onPreferenceStartFragment is
                // replaced by the settings title again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(R.string.settings);
                }
            }
        });
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The preference library calls this only for a preference that names a fragment class,
        // which is built here by name and given the preference's extras as arguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());
        // Added to the back stack so that Back, or the up arrow, returns to the root list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());
        // True tells the preference library that the navigation is handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves as Back: it pops a page, or closes the activity at the root
            // list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Stores the picked colour: id 0 the theme colour, 1 the accent. */
    private void saveColor(int id, int index, int color) {
        AppSettings settings = AppSettings.getInstance2(this);
        if (id == 0) {
            // The theme colour is stored with its picker index, then applied to the toolbar and
            // status bar at once.
            settings.putInt("theme_color_new", color);
            settings.putInt("theme_color_position", index);
            ThemeSettings.getInstance().setThemeColor(color);
            updateToolbar(color);
            updateStatusBar(color);
        } else {
            // The accent is stored and set in ThemeSettings only; no bar is recoloured here.
            settings.putInt("accent_color", color);
            settings.putInt("accent_color_position", index);
            ThemeSettings.getInstance().setAccentColor(color);
        }
    }

    private int colorPosition(int id) {
        AppSettings settings = AppSettings.getInstance2(this);
        return id == 0 ? settings.getThemeColorPosition() : settings.getAccentPosition();
    }

    public void showColorPicker(final int id, final SimpleColorPickerDialog.SimpleColorPickerListener listener) {
        new SimpleColorPickerDialog().show(this, colorPosition(id), new SimpleColorPickerDialog.SimpleColorPickerListener() {
            @Override
            public void onColorSelected(int index, int primary, int accent) {
                // Saved before the caller's listener runs, so the listener already sees the new
                // settings.
                saveColor(id, index, primary);
                listener.onColorSelected(id, primary, accent);
            }
        });
    }

    public void showProColorPicker(final int id, final SimpleColorPickerDialog.SimpleColorPickerListener listener) {
        // The last argument tells the full picker whether the pro version is active.
        new ColorPickerDialog().show(this, colorPosition(id), new ColorPickerDialog.ColorPickerListener() {
            @Override
            public void onColorSelected(int index, int primary, int accent) {
                saveColor(id, index, primary);
                listener.onColorSelected(id, primary, accent);
            }

            @Override
            public void onPlayStoreClick() {
                // Opens the store page of this app's own package.
                ActivityLauncher.openPlayStore(BaseSettingsActivity.this, getPackageName());
            }
        }, AppSettings.getInstance2(this).isProVersion());
    }

    private Theme dialogTheme() {
        // Dialogs follow the dark flag of ThemeSettings.
        return ThemeSettings.getInstance().darkTheme ? Theme.DARK : Theme.LIGHT;
    }

    public void showShakeThresholdDialog(final Preference preference) {
        new SeekBarDialog().show(this, AppSettings.getInstance2(this).getShakeThreshold(), new SeekBarDialog.SeekBarListener() {
            @Override
            public void onValueChanged(float value) {
                // Each change is saved at once and shown as the summary, e.g. 12.5 becomes "12.5".
                AppSettings.getInstance2(BaseSettingsActivity.this).setShakeThreshold(value);
                preference.setSummary("" + value);
            }
        }, dialogTheme(), 20f, getString(R.string.shake_threshold));
    }

    public void showFlipThresholdDialog(final Preference preference) {
        new SeekBarDialog().show(this, AppSettings.getInstance2(this).getFlipThreshold(), new SeekBarDialog.SeekBarListener() {
            @Override
            public void onValueChanged(float value) {
                // Same flow as the shake threshold, on the flip setting.
                AppSettings.getInstance2(BaseSettingsActivity.this).setFlipThreshold(value);
                preference.setSummary("" + value);
            }
        }, dialogTheme(), 20f, getString(R.string.flip_threshold));
    }

    /** Volume (0 to 1) set when a headset is connected. */
    public void showHeadsetVolumeDialog(final Preference preference) {
        new SeekBarDialog().show(this, AppSettings.getInstance2(this).getHeadsetConnectVolume(), new SeekBarDialog.SeekBarListener() {
            @Override
            public void onValueChanged(float value) {
                // Saved as the fraction the dialog reports, e.g. 0.5 for half volume.
                AppSettings.getInstance2(BaseSettingsActivity.this).setHeadsetConnectVolume(value);
                preference.setSummary("" + value);
            }
        }, dialogTheme(), 1f, getString(R.string.headset_connect_volume));
    }
}
