/*
 * Shows the headset and Bluetooth settings screen. The connect-volume entry opens a volume dialog
 * on the hosting activity and shows the current volume as its summary, while the start-on-connect
 * checkbox starts or stops HeadphoneService when clicked. The single, double and triple press
 * entries are enabled only for the pro version, otherwise they get a buy-pro summary.
 */
package us.syvitro.marine.settings;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.AppSettings;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.marine.R;
import us.syvitro.marine.service.HeadphoneService;

public class HeadsetSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private Preference headsetConnectVolume;
    private CheckBoxPreference startOnConnect;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == headsetConnectVolume) {
            // The cast requires the host to be a BaseSettingsActivity; any other host throws
            // ClassCastException on this click.
            BaseSettingsActivity activity = (BaseSettingsActivity) getActivity();
            activity.showHeadsetVolumeDialog(headsetConnectVolume);
            return true;
        } else if (preference == startOnConnect) {
            // The checkbox state read here picks the action: checked starts HeadphoneService,
            // unchecked stops it.
            if (startOnConnect.isChecked()) {
                getActivity().startService(new Intent(getActivity(), HeadphoneService.class));
            } else {
                getActivity().stopService(new Intent(getActivity(), HeadphoneService.class));
            }
        }
        // Returning false for the checkbox leaves its click unconsumed, so the preference's
        // default click handling still runs.
        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.bluetooth_headset_setting;
    }

    @Override
    protected int getTitleResId() {
        return R.string.headset_bluetooth;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        headsetConnectVolume = getPreferenceScreen().findPreference("headset_connect_volume");
        headsetConnectVolume.setOnPreferenceClickListener(this);
        // The summary shows the stored volume as text, e.g. a volume of 7 shows as "7".
        headsetConnectVolume.setSummary("" + AppSettings.getInstance(getActivity()).getHeadsetConnectVolume());

        // The cast assumes start_on_connect is a CheckBoxPreference in the XML; any other type
        // throws ClassCastException.
        startOnConnect = (CheckBoxPreference) preferenceScreen.findPreference("start_on_connect");
        startOnConnect.setOnPreferenceClickListener(this);

        Preference singlePress = preferenceScreen.findPreference("single_press");
        Preference doublePress = preferenceScreen.findPreference("double_press");
        Preference triplePress = preferenceScreen.findPreference("triple_press");

        // The press-action entries are gated on the pro flag each time the screen is bound; in the
        // pro branch their summaries keep the XML text.
        if (!AppSettings.getInstance(getActivity()).isProVersion()) {

            singlePress.setEnabled(false);
            doublePress.setEnabled(false);
            triplePress.setEnabled(false);

            singlePress.setSummary(R.string.buy_pro_version_for_feature);
            triplePress.setSummary(R.string.buy_pro_version_for_feature);
            doublePress.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            singlePress.setEnabled(true);
            doublePress.setEnabled(true);
            triplePress.setEnabled(true);
        }
    }
}
