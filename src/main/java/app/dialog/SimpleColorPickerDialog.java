/*
 * Shows a grid of round color swatches, read from R.array.colors1, in a non-cancelable
 * MaterialDialog fragment. show keeps the listener in a field and stores the preselected index in
 * the arguments. onCreateDialog loads the palette, tags each grid cell with its index, marks the
 * preselected one and gives each a pressed-state background. A tap reports the index, the color
 * and a 10% darker variant, then dismisses the dialog, which has no action buttons.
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

import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.marine.R;

public class SimpleColorPickerDialog extends DialogFragment implements View.OnClickListener {

    private SimpleColorPickerListener listener;
    private int[] colors;

    /**
     * Multiplies HSV value by 0.9 and keeps hue and saturation, so a value of 0.8 becomes 0.72;
     * the result from HSVToColor is opaque.
     */
    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    /**
     * onCreateDialog reads the preselect argument, so it has to be set before show.
     */
    public void show(AppCompatActivity context, int preselect, SimpleColorPickerListener listener) {
        this.listener = listener;
        final Bundle args = new Bundle();
        args.putInt("preselect", preselect);
        setArguments(args);
        show(context.getSupportFragmentManager(), "COLOR_SELECTOR");
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            Integer pos = (Integer) v.getTag();
            // The tag holds the cell index, which must also be a valid index into colors. The
            // listener is null once the system has recreated the dialog.
            if (listener != null) {
                listener.onColorSelected(pos, colors[pos], darkenColor(colors[pos]));
            }
            // dismiss may throw once the fragment state is saved; the exception is only logged.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.color_chooser);
        builder.cancelable(false);
        // The true flag makes MaterialDialogs wrap the grid in a scroll view.
        builder.customView(R.layout.dialog_color_chooser1, true);

        MaterialDialog dialog = builder.build();
        // Entries that are not colors read as 0, which is fully transparent.
        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.colors1);
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        ColorStateList iconColors;
        GridLayout dialogContent = (GridLayout) dialog.getCustomView().findViewById(R.id.grid);
        // With no stored index, -1 matches no cell and no swatch is marked.
        int preselect = getArguments().getInt("preselect", -1);
        // colors[i] is read for every cell, so the palette needs at least as many entries as the
        // grid has children.
        for (int i = 0; i < dialogContent.getChildCount(); i++) {
            FrameLayout button = (FrameLayout) dialogContent.getChildAt(i);
            button.setTag(i);
            button.setOnClickListener(this);
            button.getChildAt(0).setVisibility(preselect == i ? View.VISIBLE : View.GONE);
            // Create a ColorStateList with the icon colors for the correct states.
            int color = colors[i];
            ShapeDrawable shapeDrawableStart = new ShapeDrawable(new OvalShape());
            shapeDrawableStart.getPaint().setColor(color);
            ShapeDrawable shapeDrawableEnd = new ShapeDrawable(new OvalShape());
            shapeDrawableEnd.getPaint().setColor(darkenColor(color));
            StateListDrawable states = new StateListDrawable();
            // Unpressed shows the base color and pressed shows the darker one.
            states.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawableStart);
            states.addState(new int[]{android.R.attr.state_pressed}, shapeDrawableEnd);
            // RippleDrawable needs API 21; below that the plain state list is the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] colorStates = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                // Matches colorStates in order: darker color for the unpressed state and base
                // color for the pressed state.
                int[] colorList = new int[]{darkenColor(colors[i]), colors[i]};
                iconColors = new ColorStateList(colorStates, colorList);
                button.setBackground(new RippleDrawable(iconColors, states, null));
            } else {
                button.setBackground(states);
            }
        }
        return dialog;
    }

    public interface SimpleColorPickerListener {

        /**
         * accent is always primary passed through darkenColor.
         */
        void onColorSelected(int index, int primary, int accent);
    }
}
