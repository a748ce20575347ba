package us.syvitro.marine.fragments;

import lib.common.tabs.TabBuilder;
import us.syvitro.marine.R;

public class SoundPagerFragment extends TabPagerFragment {

    @Override
    public int getTabGravity() {
        return 0;
    }

    @Override
    public int getTabMode() {
        return 1;
    }

    @Override
    protected void setPagerAdapter(TabBuilder adapter) {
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
