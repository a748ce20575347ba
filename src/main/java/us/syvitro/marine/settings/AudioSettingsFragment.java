/*
 * Shows the audio settings screen. bindPreferences wires the audio focus entry to open
 * AudioFocusSettingsFragment in the same container, and uses the pro flag from AppSettings to
 * enable or disable the crossfade and random play entries, giving disabled ones a summary asking
 * to buy the pro version.
 */
package us.syvitro.marine.settings;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.AppSettings;

import us.syvitro.marine.R;

public class AudioSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private Preference audioFocus;

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference == audioFocus) {
            // The sub-screen replaces whatever is in R.id.container and is added to the back
            // stack, so Back returns to this screen instead of leaving the activity.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            AudioFocusSettingsFragment dialog = new AudioFocusSettingsFragment();
            fragmentTransaction.replace(R.id.container, dialog);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Returns false even after navigating, leaving the click unconsumed.
        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.audio_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.audio;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        audioFocus = preferenceScreen.findPreference("audio_focus");
        audioFocus.setOnPreferenceClickListener(this);

        // These four lookups are used without null checks, so each key must exist in
        // audio_settings.
        Preference crossFade = preferenceScreen.findPreference("cross_fade");
        Preference crossFadeSongs = preferenceScreen.findPreference("cross_fade_songs");
        Preference crossFadeDuration = preferenceScreen.findPreference("cross_fade_duration");
        Preference randomPlay = preferenceScreen.findPreference("play_random");

        // The pro check runs each time preferences are bound, so a changed flag shows up the next
        // time this screen is built.
        if (!AppSettings.getInstance(getActivity()).isProVersion()) {

            crossFade.setEnabled(false);
            crossFadeDuration.setEnabled(false);
            randomPlay.setEnabled(false);
            crossFadeSongs.setEnabled(false);

            crossFadeSongs.setSummary(R.string.buy_pro_version_for_feature);
            crossFade.setSummary(R.string.buy_pro_version_for_feature);
            crossFadeDuration.setSummary(R.string.buy_pro_version_for_feature);
            randomPlay.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            // In the pro branch only the enabled state is set, so the summaries keep their XML
            // text.
            crossFadeSongs.setEnabled(true);
            crossFade.setEnabled(true);
            crossFadeDuration.setEnabled(true);
            randomPlay.setEnabled(true);
        }
    }

}
