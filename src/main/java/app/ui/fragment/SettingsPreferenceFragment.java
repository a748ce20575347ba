/*
 * Loads the subclass's preference resource and sets the activity title only when getTitleResId
 * returns a nonzero id. It then passes the resulting screen to bindPreferences, so subclasses can
 * look up and wire their preferences.
 */
package app.ui.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;

public abstract class SettingsPreferenceFragment
  extends com.takisoft.preferencex.PreferenceFragmentCompat
{
  @Override
  public void onCreatePreferencesFix(Bundle bundle, String root_key)
  {
    addPreferencesFromResource(getPreferencesResId());
    int titleResId = getTitleResId();
    if (titleResId != 0) {
      getActivity().setTitle(titleResId);
    }
    bindPreferences(getPreferenceScreen());
  }

  protected abstract int getPreferencesResId();

  protected abstract int getTitleResId();

  protected abstract void bindPreferences(PreferenceScreen preferenceScreen);
}
