/*
 * Settings screen for the app theme. It loads the theme preferences and wires the base theme list,
 * the theme and accent color entries, and the tinted navigation bar checkbox. Changing the base
 * theme restarts the activity with a fade. Clicking a color entry opens the host's pro or regular
 * color picker, chosen by BaseSettings, and shows the picked color on the entry. The host must be
 * a BaseSettingsActivity, because every click path casts to it.
 */
package app.ui.fragment;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.dialog.SimpleColorPickerDialog;
import app.media.BaseSettings;
import app.media.ThemeSettings;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;
import us.syvitro.widgets.ColorPreference;

public class ThemeSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CheckBoxPreference tintedNavPref;
    private ColorPreference themeColorPref;
    private ColorPreference accentColorPref;
    private ListPreference baseThemePref;

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        // Each findPreference result is cast and used without a null check, so the theme_setting
        // resource must define these four keys with these types.
        final Preference.OnPreferenceChangeListener base = this;
        baseThemePref = (ListPreference) preferenceScreen.findPreference("base_theme");
        baseThemePref.setOnPreferenceChangeListener(base);
        themeColorPref = (ColorPreference) preferenceScreen.findPreference("theme_color");
        accentColorPref = (ColorPreference) preferenceScreen.findPreference("accent_color");
        // The theme color and the accent show ThemeSettings' theme and accent colors; these
        // match the colors used by the tabs and scrollbar.
        themeColorPref.setColor(ThemeSettings.getInstance().getThemeColor(), 0xFF000000);
        accentColorPref.setColor(ThemeSettings.getInstance().getAccentColor(), 0xFF000000);
        accentColorPref.setOnPreferenceClickListener(this);

        themeColorPref.setOnPreferenceClickListener(this);
        tintedNavPref = (CheckBoxPreference) preferenceScreen.findPreference("tinted_navigation_bar");
        tintedNavPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The screen is recreated by finishing the activity and starting its own intent again,
        // with fade transitions. Returning true lets the preference store the new value.
        if (preference == baseThemePref) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(getActivity().getIntent());
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The theme color uses picker id 0 and the accent uses id 1. The callback only updates the
        // entry's shown color. A tinted navigation bar click applies the current theme color to
        // the navigation bar.
        if (preference == themeColorPref) {
            if (BaseSettings.getInstance(getActivity()).isProVersion())
                ((BaseSettingsActivity) getActivity()).showProColorPicker(0, new SimpleColorPickerDialog.SimpleColorPickerListener() {
                    @Override
                    public void onColorSelected(int id, int color, int shade) {
                        themeColorPref.setColor(color, 0xFF000000);
                    }
                });
            else ((BaseSettingsActivity) getActivity()).showColorPicker(0, new SimpleColorPickerDialog.SimpleColorPickerListener() {
                @Override
                public void onColorSelected(int id, int color, int shade) {
                    themeColorPref.setColor(color, 0xFF000000);
                }
            });
            return true;
        } else if (preference == accentColorPref) {
            if (BaseSettings.getInstance(getActivity()).isProVersion())
                ((BaseSettingsActivity) getActivity()).showProColorPicker(1, new SimpleColorPickerDialog.SimpleColorPickerListener() {
                    @Override
                    public void onColorSelected(int id, int color, int shade) {
                        accentColorPref.setColor(color, 0xFF000000);
                    }
                });
            else ((BaseSettingsActivity) getActivity()).showColorPicker(1, new SimpleColorPickerDialog.SimpleColorPickerListener() {
                @Override
                public void onColorSelected(int id, int color, int shade) {
                    accentColorPref.setColor(color, 0xFF000000);
                }
            });
            return true;
        } else if (preference == tintedNavPref) {
            ((BaseSettingsActivity) getActivity()).applyNavigationBarColor(ThemeSettings.getInstance().getThemeColor());
            return true;
        }
        // Returning false for any other preference leaves the click to the default handling.
        return false;
    }


    @Override
    protected int getPreferencesResId() {
        return R.xml.theme_setting;
    }

    @Override
    protected int getTitleResId() {
        return R.string.theme;
    }
}
