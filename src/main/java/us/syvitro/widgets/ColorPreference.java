/*
 * Shows a colour swatch as the widget of a settings row, using the BorderCircleView in the bound
 * row. setColor stores the fill and border colours and applies them at once if a row is already
 * bound; otherwise onBindViewHolder applies them later.
 */
package us.syvitro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import us.syvitro.marine.R;

public class ColorPreference extends Preference {

    private View itemView;
    private int color, borderColor;

    public ColorPreference(Context context) {
        this(context, null, 0);
        initLayout();
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initLayout();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        setLayoutResource(R.layout.preference_custom);
        setWidgetLayoutResource(R.layout.preference_color);
        // Not persistent: the colours live only in this object and are never written to
        // preferences.
        setPersistent(false);
    }

    private void updateCircle() {
        if(itemView != null) {
            BorderCircleView circle = itemView.findViewById(R.id.circle);
                // A colour of 0 hides the swatch entirely instead of drawing a transparent circle.
                if (color != 0) {
                    circle.setVisibility(View.VISIBLE);
                    circle.setBackgroundColor(color);
                    circle.setBorderColor(borderColor);
                } else {
                    circle.setVisibility(View.GONE);
                }
        }
    }

    public void setColor(int color, int borderColor) {
        this.color = color;
        this.borderColor = borderColor;
        updateCircle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row is kept so that later setColor calls can update the visible swatch.
        itemView = holder.itemView;
        updateCircle();
    }
}
