/*
 * Two-tab pager with fixed, full-width tabs, equalizer first and sound effects second, and it
 * always opens on the first tab.
 */
package us.syvitro.marine.fragments;

import com.google.android.material.tabs.TabLayout;

import lib.common.tabs.TabBuilder;
import us.syvitro.marine.R;

public class SoundPagerFragment extends TabPagerFragment {

    @Override
    public int getTabGravity() {
        return TabLayout.GRAVITY_FILL;
    }

    @Override
    public int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    @Override
    protected void setPagerAdapter(TabBuilder adapter) {
        // Passing getCount() as the index appends each tab in turn, which puts the equalizer at 0
        // to match getInitialTab.
        adapter.addTabAt(
                EqualizerFragment.class, adapter.getCount(),
                activity.getString(
                        R.string.equalizer
                )
        );
        adapter.addTabAt(
                SoundEffectsFragment.class, adapter.getCount(),
                activity.getString(
                        R.string.sound_effects
                )
        );
    }

    @Override
    protected int getInitialTab() {
        return 0;
    }
}
