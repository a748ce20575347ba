/*
 * Lets the user pick a decimal value with one fractional digit from a seek bar in a
 * MaterialDialog. show keeps the listener and theme in fields and puts the preselected value,
 * maximum and title into the arguments. Because SeekBar works in integers, onCreateDialog scales
 * each value by 10. onProgressChanged shows the scaled-back value live, and the OK button reports
 * progress divided by 10.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import us.syvitro.marine.R;

public class SeekBarDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar seekBar;
    private TextView messageView;
    private SeekBarListener listener;
    private Theme themeConfig;

    public void show(AppCompatActivity context, float preselect,
                     SeekBarListener listener, Theme themeConfig,
                     float maxValue, String message) {
        this.listener = listener;
        this.themeConfig = themeConfig;
        final Bundle args = new Bundle();
        args.putFloat("preselect", preselect);
        args.putFloat("max", maxValue);
        args.putString("title", message);
        setArguments(args);
        show(context.getSupportFragmentManager(), "SEEK_BAR_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title", "");

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(themeConfig);
        builder.cancelable(false);
        builder.customView(R.layout.preference_dialog_seekbar, false);

        // An empty title argument falls back to "Threshold".
        if (!title.equalsIgnoreCase("")) {
            builder.title(title);
        } else {
            builder.title("Threshold");
        }

        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if(listener != null) {
                    // Undoes the scaling, so progress 25 is reported as 2.5.
                    listener.onValueChanged(seekBar.getProgress() / 10f);
                }
                dismiss();
            }
        });

        MaterialDialog dialog = builder.build();

        seekBar = (AppCompatSeekBar) dialog.getCustomView().findViewById(R.id.seekBar);
        messageView = (TextView) dialog.getCustomView().findViewById(R.id.message);
        // A maximum of 5.0 gives 50 steps; the int cast truncates, so 2.55 becomes 25.
        seekBar.setMax((int) (getArguments().getFloat("max", 0) * 10f));
        // The change listener is registered before setProgress, so when setProgress changes the
        // value the label is filled in through onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress((int) (getArguments().getFloat("preselect", 0) * 10f));

        return dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float division plus string concatenation, so progress 25 shows as "2.5".
        messageView.setText(progress / 10f + "");
    }

    /**
     * The touch callbacks are required by the interface but have no work to do.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface SeekBarListener {

        void onValueChanged(float value);
    }
}
