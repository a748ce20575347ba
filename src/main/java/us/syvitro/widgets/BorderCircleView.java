/*
 * Draws a colour swatch as a filled circle inside a border ring, with a check icon on top while
 * the view is activated. setBackgroundColor and setBorderColor only update the two paints and
 * trigger a redraw, and onDraw reads those paints on each pass. onMeasure keeps the view square
 * when only its width is fixed.
 */
package us.syvitro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import us.syvitro.marine.R;

public class BorderCircleView extends FrameLayout {

    private final Paint borderPaint;

    private final Paint fillPaint;

    private final int borderWidth;

    private final Drawable checkIcon;

    private Paint iconPaint;

    private PorterDuffColorFilter lightFilter;

    private PorterDuffColorFilter darkFilter;

    public BorderCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // mutate() gives this view its own copy of the drawable, so the colour filter set in
        // onDraw does not affect other users of the same icon.
        this.checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_check).mutate();
        this.borderWidth = (int) getResources().getDimension(R.dimen.ate_circleview_border);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);

        // FrameLayout skips onDraw by default, so without this the circle would never be painted.
        setWillNotDraw(false);
    }

    /**
     * Overrides the View method so the colour goes to the circle's fill paint instead of the view
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);
        requestLayout();
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerRadius;
        int picDiameter = canvas.getWidth();
        if (canvas.getHeight() < picDiameter) {
            picDiameter = canvas.getHeight();
        }
        // Example: a 100 px diameter and a 4 px border give centerRadius 46 and a centre at 50.
        // The border circle then has radius 46 and the fill circle radius 42, leaving a 4 px ring
        // inset 4 px from the edge.
        centerRadius = (picDiameter - (borderWidth * 2)) / 2;
        canvas.drawCircle(centerRadius + borderWidth, centerRadius + borderWidth, (picDiameter - (borderWidth * 2)) / 2 + borderWidth - 4.0f, borderPaint);
        canvas.drawCircle(centerRadius + borderWidth, centerRadius + borderWidth, (picDiameter - (borderWidth * 2)) / 2 - 4.0f, fillPaint);

        if (isActivated()) {
            // This offset centres the icon horizontally, and the same offset is used on both axes.
            int padding = (picDiameter / 2) - (checkIcon.getIntrinsicWidth() / 2);

            if (iconPaint == null) {
                this.iconPaint = new Paint();
                iconPaint.setAntiAlias(true);
            }
            // The filters are built on the first activated draw and reused after that.
            if (lightFilter == null || darkFilter == null) {
                this.darkFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                this.lightFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            // A white fill gets a black check, and any other fill gets a white one.
            if (fillPaint.getColor() == Color.WHITE)
                checkIcon.setColorFilter(darkFilter);
            else
                checkIcon.setColorFilter(lightFilter);
            checkIcon.setBounds(padding, padding, padding + checkIcon.getIntrinsicWidth(), padding + checkIcon.getIntrinsicHeight());
            checkIcon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);

        // With an exact width and a free height, the height follows the width, capped by an
        // AT_MOST limit; for example, width 120 with at most 80 measures 120 by 80. All other
        // cases use FrameLayout's measuring.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            final int w = MeasureSpec.getSize(widthSpec);
            final int h;
            if (heightMode == MeasureSpec.AT_MOST) {
                final int hSpecSize = MeasureSpec.getSize(heightSpec);
                h = Math.min(w, hSpecSize);
            } else {
                h = w;
            }
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
