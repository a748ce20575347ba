/*
 * Hosts tabbed pages: it inflates a ViewPager with a scrollable TabLayout, lets subclasses add
 * pages to a TabBuilder, colors the tabs from ThemeSettings and opens on the stored default page.
 * The pager is set up once the activity is known, from onCreateView or onActivityCreated. Every
 * page or tab selection updates lastTabIndex, which onDestroy stores as last_used_tab.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.media.AppSettings;
import app.media.ThemeSettings;
import lib.common.tabs.TabBuilder;

import us.syvitro.marine.R;

public abstract class TabbedFragment extends Fragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Written to last_used_tab in onDestroy, and it keeps its starting value of 7 if no page or
     * tab event fired.
     */
    private int lastTabIndex = 7;

    protected View rootView;
    protected View indicatorLine;
    protected AppCompatActivity activity;
    protected TabLayout tabLayout;
    private ViewPager viewPager;
    private TabBuilder pagerAdapter;

    private void setupViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        indicatorLine = rootView.findViewById(R.id.line);
        // Runs after tabLayout and indicatorLine are found, because applyTheme uses both.
        applyTheme();

        pagerAdapter = new TabBuilder(activity, this);
        initPagerAdapter(pagerAdapter);
        // An offscreen limit of count minus one keeps every page alive; for example, 4 pages give
        // a limit of 3, so no page is dropped while switching.
        viewPager.setAdapter(pagerAdapter);
        // Skipped when pagerAdapter.getCount() is not positive, as is the default-page step below.
        if (pagerAdapter.getCount() > 0)
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        // setupWithViewPager builds the tab row from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        // The stored default page goes through getPositionForTab before it is used as a pager
        // position.
        int defaultPage = AppSettings.getInstance2(activity).getDefaultPage();
        int position = pagerAdapter.getPositionForTab(defaultPage);
        if (pagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(position);
        }
    }

    protected abstract void initPagerAdapter(TabBuilder pagerAdapter);

    /**
     * Does nothing until setupViewPager has found tabLayout. Unselected tab text uses the
     * transparent white color and selected text uses opaque white.
     */
    public void applyTheme() {
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(ThemeSettings.getInstance().getThemeColor());
            tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.transparent_white), 0xFFFFFFFF);
            indicatorLine.setBackgroundColor(ThemeSettings.getInstance().getThemeColor());
            int highlightColor = ThemeSettings.getInstance().getAccentColor();
            tabLayout.setSelectedTabIndicatorColor(highlightColor);
        }
    }

    public void setIndicatorColor(int color) {
        // tabLayout is null until the pager is set up, so this must not be called earlier.
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity check keeps setupViewPager from running a second time when onCreateView
        // already had an activity.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            setupViewPager();
        }
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_viewpager_tab, container, false);
        if (ThemeSettings.getInstance().darkTheme)
            rootView.setBackgroundResource(R.color.black);
        else rootView.setBackgroundResource(R.color.white);
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setupViewPager();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Uses the cached activity, so setup must have set it before the fragment is destroyed.
        AppSettings.getInstance2(activity).putInt("last_used_tab", lastTabIndex);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int newPos) {
        // Page swipes and tab taps both record the position, so lastTabIndex holds the pager index
        // of the last page shown.
        lastTabIndex = newPos;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        lastTabIndex = tab.getPosition();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        lastTabIndex = tab.getPosition();
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

}
