/*
 * Stand-in for BannerAdView of an ad-banner library (package com.common.admobadlib) that no
 * registry the build uses serves. It is an empty, zero-height view: it loads and shows no ad.
 * The method names are the library's own short ones that the app calls.
 */
package com.common.admobadlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    /**
     * Sets up and loads the banner: nothing to load here.
     */
    public void a(AppCompatActivity activity, String adUnitId, String fallbackAdUnitId, boolean darkTheme,
                  int accentColor, Object listener, boolean flag) {
    }

    /**
     * Pauses or destroys the banner: nothing to release here.
     */
    public void g() {
    }

    /**
     * Resumes the banner: nothing to reload here.
     */
    public void h(AppCompatActivity activity, String adUnitId, boolean darkTheme, int accentColor) {
    }

    /**
     * Background colours of the ad slot (light, dark): the empty slot shows none.
     */
    public void k(int lightColorRes, int darkColorRes) {
    }
}
