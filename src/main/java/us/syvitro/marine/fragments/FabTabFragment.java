/*
 * Adds a floating action button to the tab pager screen, using a layout that holds the pager, the
 * tabs and the button. The button is looked up and tinted with the theme accent color during view
 * setup, so getFab returns null and setFabColor fails before that step.
 */
package us.syvitro.marine.fragments;

import android.content.res.ColorStateList;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.media.ThemeSettings;
import us.syvitro.marine.R;

public abstract class FabTabFragment extends TabPagerFragment {
    private FloatingActionButton fab;

    @Override
    protected void initViews() {
        super.initViews();
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        int color = ThemeSettings.getInstance().getAccentColor();
        fab.setRippleColor(color);
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    /**
     * Sets both the ripple and the background tint, the same pair that initViews sets.
     */
    public void setFabColor(int color) {
        this.fab.setRippleColor(color);
        this.fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_viewpager_tab_fab;
    }

}
