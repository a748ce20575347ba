/*
 * Stand-in for DragScrollBar of the MaterialScrollBar library
 * (com.turingtechnologies.materialscrollbar), which no registry the build uses serves. It keeps
 * only the calls the app makes (setRecyclerView, setHandleColor, setHandleOffColor, setIndicator):
 * a thin bar at the right edge over the list, whose handle follows the list's scroll position and
 * can be dragged to scroll; while dragged, the indicator's text is drawn in a bubble beside it.
 */
package com.turingtechnologies.materialscrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DragScrollBar extends View {
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleWidth;
    private final float handleHeight;
    private RecyclerView recyclerView;
    private Indicator indicator;
    private int handleColor = Color.GRAY;
    private int handleOffColor = Color.LTGRAY;
    private boolean dragging;

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = dp(6);
        handleHeight = dp(48);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(32));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public DragScrollBar setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
        return this;
    }

    public DragScrollBar setHandleColor(int color) {
        handleColor = color;
        invalidate();
        return this;
    }

    public DragScrollBar setHandleOffColor(int color) {
        handleOffColor = color;
        invalidate();
        return this;
    }

    public DragScrollBar setIndicator(Indicator indicator, boolean addSpaceSide) {
        this.indicator = indicator;
        return this;
    }

    /**
     * The scrolled part of the list, from 0 at the top to 1 at the bottom.
     */
    private float scrollFraction() {
        if (recyclerView == null) {
            return 0f;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range);
    }

    private boolean canScroll() {
        return recyclerView != null
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canScroll()) {
            return;
        }
        float top = scrollFraction() * (getHeight() - handleHeight);
        handlePaint.setColor(dragging ? handleColor : handleOffColor);
        canvas.drawRect(getWidth() - handleWidth, top, getWidth(), top + handleHeight, handlePaint);
        if (dragging && indicator != null && recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount();
            int position = Math.min(count - 1, (int) (scrollFraction() * count));
            String text = position < 0 ? null : indicator.getTextElement(position, recyclerView.getAdapter());
            if (text != null) {
                float radius = dp(32);
                float cx = getWidth() - handleWidth - dp(8) - radius;
                float cy = Math.max(radius, top + handleHeight / 2f);
                handlePaint.setColor(handleColor);
                canvas.drawCircle(cx, cy, radius, handlePaint);
                canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            }
        }
    }

    /**
     * Only touches on the bar's right strip are taken, so the list under the rest of the view
     * stays usable.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < getWidth() - dp(24)) {
                    return false;
                }
                dragging = true;
                scrollToTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToTouch(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
        }
        return false;
    }

    private void scrollToTouch(float y) {
        float fraction = Math.max(0f, Math.min(1f, (y - handleHeight / 2f) / (getHeight() - handleHeight)));
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        recyclerView.scrollBy(0, (int) (fraction * range) - recyclerView.computeVerticalScrollOffset());
        invalidate();
    }
}
