/*
 * Tints the checkbox of a CheckBoxPreference row from the app's theme settings each time the row
 * is bound. The tint depends on the checked state at bind time: the accent colour when checked,
 * otherwise black on a light theme and white on a dark theme.
 */
package us.syvitro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.media.ThemeSettings;

import us.syvitro.marine.R;

public class ThemedCheckBoxPreference extends CheckBoxPreference {

    /**
     * The four-argument super constructor exists only from Lollipop onward, which is why this
     * annotation is needed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ThemedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemedCheckBoxPreference(Context context) {
        super(context);
    }

    public ThemedCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CheckBox check = holder.itemView.findViewById(android.R.id.checkbox);
        // A row whose layout has no view with the platform checkbox id is left untinted.
        if (check == null) return;
        // The tint is chosen once per bind, so it follows later toggles only when the row is bound
        // again.
        if (check.isChecked()) {
            CompoundButtonCompat.setButtonTintList(
                    check,
                    ColorStateList
                            .valueOf(ThemeSettings.getInstance().getAccentColor()));
        } else {
            // darkTheme is read from the shared ThemeSettings instance on every bind.
            if (!ThemeSettings.getInstance().darkTheme) {
                CompoundButtonCompat.setButtonTintList(
                        check,
                        ColorStateList
                                .valueOf(ContextCompat.getColor(check.getContext(), R.color.black)));
            } else {
                CompoundButtonCompat.setButtonTintList(
                        check,
                        ColorStateList
                                .valueOf(ContextCompat.getColor(check.getContext(), R.color.white)));
            }
        }
    }

}
