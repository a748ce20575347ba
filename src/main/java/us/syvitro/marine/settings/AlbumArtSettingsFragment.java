/*
 * Shows the album art settings screen and, on binding, sets the letter placeholder option from a
 * platform check: when FileUtils.hasJellyBeanMr1 is false the option is disabled and its summary
 * says which release it needs.
 */
package us.syvitro.marine.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.FileUtils;

import us.syvitro.marine.R;

public class AlbumArtSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.album_art_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.album_art;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        Preference letterPlaceHolder = preferenceScreen.findPreference("letter_placeholder");

        // The lookup is used with no null check, so the letter_placeholder key must exist in
        // album_art_settings.
        if (!FileUtils.hasJellyBeanMr1()) {
            letterPlaceHolder.setEnabled(false);
            letterPlaceHolder.setSummary(R.string.requires_jellybean_MR1);
        } else {
            // Enabled explicitly so the entry's state always follows the check on each bind rather
            // than the XML default.
            letterPlaceHolder.setEnabled(true);
        }
    }


}
