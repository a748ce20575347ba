/*
 * Shows the audio focus settings from their XML resource under their own title; bindPreferences is
 * empty, so no listeners or enabled states are set here.
 */
package us.syvitro.marine.settings;

import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;

import us.syvitro.marine.R;

public class AudioFocusSettingsFragment extends BasePreferenceFragment {

    @Override
    protected int getPreferencesResId() {
        return R.xml.audio_focus_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.audio_focus;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {

    }
}
