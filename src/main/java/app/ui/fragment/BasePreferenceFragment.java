/*
 * Builds a preference screen from the subclass's resource and sets the activity title only when
 * getTitleResId is nonzero. It then hands the loaded screen to bindPreferences, where the subclass
 * wires its listeners.
 */
package app.ui.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;

public abstract class BasePreferenceFragment extends com.takisoft.preferencex.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferencesFix(Bundle bundle, String root_key) {
        addPreferencesFromResource(getPreferencesResId());
        int titleResId = getTitleResId();
        if (titleResId != 0) {
            getActivity().setTitle(titleResId);
        }
        bindPreferences(getPreferenceScreen());
    }


    protected abstract int getPreferencesResId();

    protected abstract int getTitleResId();

    protected abstract void bindPreferences(PreferenceScreen paramPreferenceScreen);
}
