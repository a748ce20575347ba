/*
 * Stand-in for the TextDrawable library (com.amulyakhare:com.amulyakhare.textdrawable), which no
 * registry the build uses serves. It keeps only the builder calls the app makes
 * (builder().beginConfig().toUpperCase().endConfig().rect().build(text, color)): a rectangle
 * filled with the colour, the text drawn white in its middle at half the shorter side's height. It has
 * no size of its own (-1), so it fills its view.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        getPaint().setColor(color);
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder rect();
    }

    public interface IConfigBuilder {
        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    private static final class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
        private boolean toUpperCase;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IBuilder rect() {
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
