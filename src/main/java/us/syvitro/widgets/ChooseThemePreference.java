/*
 * A ListPreference subclass that can be inflated from XML through its two constructors; its
 * binding only calls the parent, so it looks and behaves like ListPreference.
 */
package us.syvitro.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class ChooseThemePreference extends ListPreference {

    public ChooseThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseThemePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

}
