/*
 * Shows the now playing settings screen. A change listener on the background list keeps two album
 * art layout checkboxes in step with the chosen background, and bindPreferences applies the same
 * rule once from the stored background. Six gesture and display entries are enabled only for the
 * pro version, otherwise they are disabled with a buy-pro summary.
 */
package us.syvitro.marine.settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.AppSettings;
import app.media.FileUtils;

import us.syvitro.marine.R;

public class NowPlayingSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * All three are assigned in bindPreferences before the change listener is registered, so
     * onPreferenceChange can use them.
     */
    private ListPreference background;
    private CheckBoxPreference marginAlbumArt;
    private CheckBoxPreference albumArtBelowToolbar;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == background) {

            // List values arrive as strings; any other type skips the toggle but the change is
            // still accepted.
            if (newValue instanceof String) {
                String value = (String) newValue;
                // FileUtils.parseIntOr is given 0 as its fallback value.
                int backgroundIndex = FileUtils.parseIntOr(value, 0);

                // Only one of the two album art layout options applies to the chosen background
                if (backgroundIndex == 1) {
                    marginAlbumArt.setEnabled(true);
                    albumArtBelowToolbar.setEnabled(false);
                } else {
                    marginAlbumArt.setEnabled(false);
                    albumArtBelowToolbar.setEnabled(true);
                }
            }
            // Returning true lets the new background value be saved; false is returned for any
            // other preference, which would reject its change, but only the background has this
            // listener.
            return true;
        }
        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.now_playing_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.now_playing;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        Preference extraInfo = preferenceScreen.findPreference("show_extra_info");
        Preference singleTap = preferenceScreen.findPreference("single_tap");
        Preference doubleTap = preferenceScreen.findPreference("double_tap");
        Preference bottomToTop = preferenceScreen.findPreference("bottom_to_top");
        Preference topToBottom = preferenceScreen.findPreference("top_to_bottom");
        Preference useArtistImage = preferenceScreen.findPreference("use_artist_image_playing_view");

        // These casts assume the XML types match; a different type throws ClassCastException.
        marginAlbumArt = (CheckBoxPreference) preferenceScreen.findPreference("margin_album_art");
        albumArtBelowToolbar = (CheckBoxPreference) preferenceScreen.findPreference("album_art_below_toolbar");
        background = (ListPreference) preferenceScreen.findPreference("background");

        background.setOnPreferenceChangeListener(this);

        if (!AppSettings.getInstance(getActivity()).isProVersion()) {

            Preference[] preferences = new Preference[]{ singleTap, doubleTap, bottomToTop,
                    topToBottom, useArtistImage, extraInfo };

            // Disabled first, then given the buy-pro summary; in the pro branch only enabled is
            // set, so the summaries keep their XML text.
            for (int i = 0; i < preferences.length; i++) {
                preferences[i].setEnabled(false);
            }

            for (int i = 0; i < preferences.length; i++) {
                preferences[i].setSummary(R.string.buy_pro_version_for_feature);
            }
        } else {
            Preference[] preferences = new Preference[]{ singleTap, doubleTap, bottomToTop,
                    topToBottom, useArtistImage, extraInfo };
            for (int i = 0; i < preferences.length; i++) {
                preferences[i].setEnabled(true);
            }
        }
        // Applies the same index-1 rule to the stored background when the screen is bound, so the
        // checkboxes match before the user changes anything.
        if (AppSettings.getInstance(getActivity()).getBackgroundInt("free") == 1) {
            marginAlbumArt.setEnabled(true);
            albumArtBelowToolbar.setEnabled(false);
        } else {
            marginAlbumArt.setEnabled(false);
            albumArtBelowToolbar.setEnabled(true);
        }
    }
}
