/*
 * An ImageView that sets its image matrix to a uniform scale derived from the drawable's intrinsic
 * size. The scale is applied after the first frame change and again on each new drawable, resource
 * or URI. Before layout it is skipped.
 */
package us.lanlelin.Views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaledImageView extends ImageView {
    private Matrix matrix;
    /**
     * Set by the first setFrame that changes the bounds; until then applyScale does nothing.
     */
    private boolean frameReady = false;

    public ScaledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        boolean changed = super.setFrame(l, t, r, b);
        if(changed){
            frameReady = true;
            applyScale();
        }
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        applyScale();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        applyScale();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        applyScale();
    }

    private void applyScale() {
        if(!frameReady)
            return;

        Drawable d = getDrawable();

        if (d == null)
            return;

        float intrinsicWidth = d.getIntrinsicWidth();
        float intrinsicHeight = d.getIntrinsicHeight();

        float width = intrinsicWidth / 1.5f;
        float height = intrinsicHeight / 1.5f;

        // The smaller value is used for both axes: a 90 by 60 drawable gives 60 and 40, so the
        // scale is 40.
        float scale = width > height ? height : width;
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
