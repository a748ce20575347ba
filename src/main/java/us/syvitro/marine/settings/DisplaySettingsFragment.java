/*
 * Shows the display settings screen; a click on the choose-tab entry opens ChooseTabDialog through
 * MenuUtils, and both this entry and the default page entry are always enabled.
 */
package us.syvitro.marine.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ui.fragment.BasePreferenceFragment;
import app.media.MenuUtils;

import us.syvitro.marine.R;
import us.syvitro.marine.dialog.ChooseTabDialog;

public class DisplaySettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference chooseTab;

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference == chooseTab) {
            ChooseTabDialog chooseTabFragment = new ChooseTabDialog();
            // The dialog is shown under the tag "Diag", the name the fragment manager records for
            // it.
            MenuUtils.showFragmentSafely(getActivity(), chooseTabFragment, "Diag");
        }
        // Returns false even after opening the dialog, so the click stays unconsumed.
        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.display_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.display;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        chooseTab = preferenceScreen.findPreference("choose_tab");
        chooseTab.setOnPreferenceClickListener(this);

        Preference defaultPage = preferenceScreen.findPreference("default_page");
        // Both entries are enabled unconditionally, with no pro check as other settings screens
        // have.
        defaultPage.setEnabled(true);
        chooseTab.setEnabled(true);
    }
}
