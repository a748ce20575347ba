package us.syvitro.marine.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.media.settings.CustomPreferenceFragment;
import app.media.utils.Utils;

import us.syvitro.marine.R;

public class AlbumArtSettingsFragment extends CustomPreferenceFragment {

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
    protected void setupPreferences(PreferenceScreen preferenceScreen) {
        Preference letterPlaceHolder = preferenceScreen.findPreference("letter_placeholder");

        if (!Utils.isJellyBeanMr1OrAbove()) {
            letterPlaceHolder.setEnabled(false);
            letterPlaceHolder.setSummary(R.string.requires_jellybean_MR1);
        } else {
            letterPlaceHolder.setEnabled(true);
        }
    }


}
