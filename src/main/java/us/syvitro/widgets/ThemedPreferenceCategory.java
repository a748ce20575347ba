/*
 * A category header whose title is shown in capitals and in the theme's accent colour, and which
 * never reserves space for an icon.
 */
package us.syvitro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.takisoft.preferencex.PreferenceCategory;

import app.media.ThemeSettings;

public class ThemedPreferenceCategory extends PreferenceCategory {
    public ThemedPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor turns off the icon space, so titles start without the indent kept for
        // icons.
        setIconSpaceReserved(false);
    }

    public ThemedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconSpaceReserved(false);
    }

    public ThemedPreferenceCategory(Context context) {
        super(context);
        setIconSpaceReserved(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast requires the layout to hold a TextView with the platform title id.
        TextView tv = (TextView) holder.findViewById(android.R.id.title);
        tv.setAllCaps(true);
        tv.setTextColor(ThemeSettings.getInstance().getAccentColor());
    }
}
