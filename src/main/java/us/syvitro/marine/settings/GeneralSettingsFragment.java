/*
 * Shows the general settings screen, where the shake and flip threshold entries open dialogs owned
 * by the hosting activity. When the screen is bound, each entry's summary shows its current
 * threshold read from AppSettings.
 */
package us.syvitro.marine.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.AppSettings;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;

public class GeneralSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private Preference shakeThreshold;
    private Preference flipThreshold;

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference == shakeThreshold) {
            // The cast requires the host to be a BaseSettingsActivity; any other host throws
            // ClassCastException on this click.
            BaseSettingsActivity activity = (BaseSettingsActivity) getActivity();
            activity.showShakeThresholdDialog(shakeThreshold);
            // true marks these clicks as handled, unlike the false returned for any other entry.
            return true;
        } else if (preference == flipThreshold) {
            BaseSettingsActivity activity = (BaseSettingsActivity) getActivity();
            activity.showFlipThresholdDialog(flipThreshold);
            return true;
        }

        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.general_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.general;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        // Both keys must exist in general_settings, since the lookups are dereferenced at once.
        shakeThreshold = getPreferenceScreen().findPreference("shake_threshold");
        shakeThreshold.setOnPreferenceClickListener(this);

        flipThreshold = getPreferenceScreen().findPreference("flip_threshold");
        flipThreshold.setOnPreferenceClickListener(this);

        // Concatenating with an empty string turns each threshold into summary text, e.g. a
        // threshold of 3 shows as "3".
        flipThreshold.setSummary("" + AppSettings.getInstance(getActivity()).getFlipThreshold());
        shakeThreshold.setSummary("" + AppSettings.getInstance(getActivity()).getShakeThreshold());
    }
}
