package us.syvitro.perferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.FileUtils;

/**
 * A {@link Preference} that allows for setting a value between 0 and a maximum value.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Storage for the associated text views.
     */
    private TextView titleView;
    private TextView summaryView;
    /**
     * The seek bar displaying the level/value.
     */
    private SeekBar seekBar;
    /**
     * The current progress/value.
     */
    private int progress;
    /**
     * The maximum possible value.
     */
    private int max = 100;

    /**
     * Flag that indicates whether the current changed value was rejected by the user of
     * this preference.
     */
    private boolean changeRejected;
    /**
     * Text appearance used for the title.
     */
    private int titleTextAppearance = android.R.style.TextAppearance_Medium;
    /**
     * Text appearance used for the summary.
     */
    private int summaryTextAppearance = android.R.style.TextAppearance_Small;

    /**
     * Resets the seek bar to reflect the current progress.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * Creates the layout of the preference.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        Context context = getContext();

        // create the main LinearLayout
        LinearLayout layout = new LinearLayout(context);
        layout.setId(android.R.id.widget_frame);
        layout.setOrientation(LinearLayout.VERTICAL);

        // set standard padding
        float density = context.getResources().getDisplayMetrics().density;
        int verticalPadding = (int) (10 * density * 1.0f + 0.5f);
        int horizontalPadding = (int) (15 * density * 1.0f + 0.5f);
        layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // add title text view
        titleView = new TextView(context);
        int textColor = titleView.getCurrentTextColor();
        titleView.setId(android.R.id.title);
        titleView.setSingleLine();
        if (FileUtils.hasMarshmallow()) {
            titleView.setTextAppearance(titleTextAppearance);
        } else {
            titleView.setTextAppearance(getContext(), titleTextAppearance);
        }
        titleView.setTextColor(textColor);
        layout.addView(titleView);

        // add the seek bar
        seekBar = new SeekBar(context);
        seekBar.setId(android.R.id.progress);
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);

        // add value text view
        summaryView = new TextView(context);
        textColor = summaryView.getCurrentTextColor();
        summaryView.setId(android.R.id.summary);
        summaryView.setSingleLine();
        if (FileUtils.hasMarshmallow()) {
            summaryView.setTextAppearance(summaryTextAppearance);
        } else {
            summaryView.setTextAppearance(getContext(), summaryTextAppearance);
        }
        summaryView.setTextColor(textColor);
        layout.addView(summaryView);

        return layout;
    }

    /**
     * Returns the default value of this preference.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getInt(index, progress);
    }

    public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
        // remember whether the change listener rejected the new value;
        // the value is persisted when the drag is finished
        changeRejected = !callChangeListener(value);
    }

    /**
     * Sets the initial local progress and writes the value if necessary.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // set the local progress
        int value;
        if (restoreValue) {
            value = getPersistedInt(progress);
        } else {
            value = (Integer) defaultValue;
        }

        if (progress != value) {
            progress = value;

            persistInt(value);
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    /**
     * Changes are not rejected by default.
     */
    public void onStartTrackingTouch(SeekBar seek) {
        changeRejected = false;
    }

    /**
     * Writes the value if it has not been rejected.
     */
    public void onStopTrackingTouch(SeekBar seek) {
        if (changeRejected) {
            // restore the current progress because the change has been rejected
            seek.setProgress(progress);
        } else {
            int value = seek.getProgress();

            if (progress != value) {
                progress = value;
                persistInt(value);
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
            setSummary("" + seek.getProgress() / 10f);
        }
    }

    /**
     * Dependents are disabled if the progress is 0.
     */
    public boolean shouldDisableDependents() {
        return progress == 0 || super.shouldDisableDependents();
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
