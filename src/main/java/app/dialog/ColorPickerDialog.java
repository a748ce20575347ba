/*
 * Shows a grid of round color swatches, read from R.array.colors, in a non-cancelable
 * MaterialDialog fragment. show keeps the listener in a field and puts the preselected index and
 * the store-button flag into the arguments. onCreateDialog then reads those arguments, loads the
 * palette and wires each grid cell. A tap reports the cell index, its color and a darker variant,
 * then closes the dialog. The optional positive button calls onPlayStoreClick instead.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.marine.R;

public class ColorPickerDialog extends DialogFragment implements View.OnClickListener {

    private ColorPickerListener listener;
    private int[] colors;

    /**
     * Scales HSV value by 0.9 and keeps hue and saturation, so a value of 1.0 becomes 0.9.
     * HSVToColor returns an opaque color, so any source alpha is dropped.
     */
    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Arguments have to be set before the fragment is shown, because onCreateDialog reads them
     * back.
     */
    public void show(AppCompatActivity context, int preselect, ColorPickerListener listener, boolean isPro) {
        this.listener = listener;
        final Bundle args = new Bundle();
        args.putInt("preselect", preselect);
        args.putBoolean("showpro", isPro);
        setArguments(args);
        show(context.getSupportFragmentManager(), "COLOR_SELECTOR");
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // The tag is the cell index set in onCreateDialog, which is also used as an index into
            // colors.
            Integer pos = (Integer) v.getTag();
            if (listener != null) {
                listener.onColorSelected(pos, colors[pos], darkenColor(colors[pos]));
            }
            // dismiss can throw when the fragment state has already been saved; the error is
            // logged and the click still counts.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The store button is shown unless the argument explicitly says false.
        boolean showPro = getArguments().getBoolean("showpro", true);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(R.string.color_chooser);
        // Not cancelable, so the dialog closes only through a swatch tap or the positive button.
        builder.cancelable(false);
        builder.customView(R.layout.dialog_color_chooser, false);

        // Assign action button listeners.
        if (showPro) {
            builder.positiveText(R.string.playstore);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (listener != null) {
                        listener.onPlayStoreClick();
                    }
                }
            });
        }

        MaterialDialog dialog = builder.build();
        // Entries that are not colors read as 0, which is fully transparent.
        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.colors);
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        ColorStateList iconColors;
        GridLayout dialogContent = (GridLayout) dialog.getCustomView().findViewById(R.id.grid);
        int preselect = getArguments().getInt("preselect", -1);
        // Each grid cell uses colors[i], so the layout must not hold more cells than the array has
        // entries.
        for (int i = 0; i < dialogContent.getChildCount(); i++) {
            FrameLayout button = (FrameLayout) dialogContent.getChildAt(i);
            button.setTag(i);
            button.setOnClickListener(this);
            // The first child of each cell marks the preselected swatch; the default of -1 hides
            // it on every cell.
            button.getChildAt(0).setVisibility(preselect == i ? View.VISIBLE : View.GONE);
            // Create a ColorStateList with the icon colors for the correct states.
            int color = colors[i];
            ShapeDrawable shapeDrawableStart = new ShapeDrawable(new OvalShape());
            shapeDrawableStart.getPaint().setColor(color);
            ShapeDrawable shapeDrawableEnd = new ShapeDrawable(new OvalShape());
            shapeDrawableEnd.getPaint().setColor(darkenColor(color));
            StateListDrawable states = new StateListDrawable();
            // The plain color shows when not pressed and the darker one while pressed.
            states.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawableStart);
            states.addState(new int[]{android.R.attr.state_pressed}, shapeDrawableEnd);
            // RippleDrawable exists only from API 21; older devices fall back to the plain state
            // list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] colorStates = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                // Indexed like colorStates: the unpressed state gets the darker color and the
                // pressed state the base color.
                int[] colorList = new int[]{darkenColor(colors[i]), colors[i]};
                iconColors = new ColorStateList(colorStates, colorList);
                button.setBackground(new RippleDrawable(iconColors, states, null));
            } else {
                button.setBackground(states);
            }
        }
        return dialog;
    }

    public interface ColorPickerListener {

        /**
         * accent is always primary passed through darkenColor.
         */
        void onColorSelected(int index, int primary, int accent);

        void onPlayStoreClick();
    }
}
