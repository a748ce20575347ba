/*
 * Shows the remote settings screen and gates seven entries on the pro flag from AppSettings.
 * Without pro, each gets the buy-pro summary and is disabled; with pro, each is enabled and keeps
 * its XML summary. No listeners are registered here.
 */
package us.syvitro.marine.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.AppSettings;

import us.syvitro.marine.R;

public class RemoteSettingsFragment extends BasePreferenceFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.remote_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.remote;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        // Each lookup is dereferenced later without a null check, so every key must exist in
        // remote_settings.
        Preference totalTracks = preferenceScreen.findPreference("show_total_tracks");
        Preference useArtistImageLock = preferenceScreen.findPreference("use_artist_image_lock_screen");
        Preference invertScreen = preferenceScreen.findPreference("invert_notification");
        Preference prevButton = preferenceScreen.findPreference("previous_track_button");
        Preference useArtistImageWidget = preferenceScreen.findPreference("use_artist_image_widget");
        Preference blurAlbumArtLockScreen = preferenceScreen.findPreference("blur_album_art_lock_screen");
        Preference blurAlbumArtWidget = preferenceScreen.findPreference("blur_album_art_widget");

        // One loop counter is shared by whichever branch runs.
        int i = 0;

        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            totalTracks.setSummary(R.string.buy_pro_version_for_feature);
            useArtistImageLock.setSummary(R.string.buy_pro_version_for_feature);
            invertScreen.setSummary(R.string.buy_pro_version_for_feature);
            prevButton.setSummary(R.string.buy_pro_version_for_feature);
            useArtistImageWidget.setSummary(R.string.buy_pro_version_for_feature);
            blurAlbumArtWidget.setSummary(R.string.buy_pro_version_for_feature);
            blurAlbumArtLockScreen.setSummary(R.string.buy_pro_version_for_feature);
            // The entries are listed in a different order than in the pro branch, but both arrays
            // hold the same seven, so the order has no effect.
            Preference[] preferences = {totalTracks, useArtistImageLock, invertScreen,
                    prevButton, useArtistImageWidget, blurAlbumArtLockScreen,
                    blurAlbumArtWidget};

            for (i = 0; i < preferences.length; i++) {
                preferences[i].setEnabled(false);
            }
        } else {
            Preference[] preferences = {totalTracks, useArtistImageLock, invertScreen,
                    prevButton, blurAlbumArtLockScreen, blurAlbumArtWidget,
                    useArtistImageWidget};
            // Only the enabled state changes here, so summaries set by the XML stay as they are.
            for (i = 0; i < preferences.length; i++) {
                preferences[i].setEnabled(true);
            }
        }
    }
}
