/*
 * Base for screens that show a ViewPager with a TabLayout. Subclasses pick the layout, fill the
 * TabBuilder adapter and may extend initViews. Setup runs from onCreateView when the activity is
 * already available, otherwise from onActivityCreated, and initViews always runs before the
 * adapter is built. The selected position is tracked through page and tab callbacks, saved to
 * settings when the view is destroyed, and used as the starting page on the next setup.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import lib.common.tabs.TabBuilder;
import app.media.AppSettings;
import app.media.ThemeSettings;
import us.syvitro.marine.R;

public abstract class TabPagerFragment extends Fragment implements
        ViewPager.OnPageChangeListener,
        TabLayout.OnTabSelectedListener {
    /**
     * Set just before setupTabs runs; onActivityCreated treats a non-null value as proof that
     * setup has already run.
     */
    protected AppCompatActivity activity;
    protected View rootView;
    protected View lineView;
    protected TabBuilder pagerAdapter;
    /**
     * Last selected pager position, written to settings by onDestroyView.
     */
    private int currentTab = 7;
    private ViewPager viewPager;
    protected TabLayout tabLayout;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Prevents setupTabs from running a second time after onCreateView has already run it.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            setupTabs();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);

        if(ThemeSettings.getInstance().darkTheme)
            rootView.setBackgroundResource(R.color.black);
        else
            rootView.setBackgroundResource(R.color.white);
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setupTabs();
        }
        return rootView;
    }
    private void setupTabs() {

        // initViews must come first: it finds viewPager and tabLayout, which the lines below use.
        initViews();
        pagerAdapter = new TabBuilder(activity, this);

        // The subclass fills the adapter here, before it is attached to the pager and its count is
        // read.
        setPagerAdapter(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen: 5 pages give a limit of 4. With no pages, the limit
        // is left unchanged.
        if(pagerAdapter.getCount() > 0 )
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount()-1);
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(viewPager);
        int tab = getInitialTab();
        // The stored position is applied only when there is at least one page.
        if(pagerAdapter.getCount() > 0 )
            viewPager.setCurrentItem(tab);
    }

    protected int getInitialTab() {
        // "last_used_tab" holds a pager position (see onDestroyView), not a tab type.
        return AppSettings.getInstance2(activity).getLastUsedTab();
    }
    @Override
    public void onDestroyView() {
        // Saves the last selected position so that getInitialTab opens the same page on the next
        // setup.
        AppSettings.getInstance2(activity).putInt("last_used_tab", currentTab);
        super.onDestroyView();
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // the list on show changed: the tabs reattach their scroll listeners
        activity.sendBroadcast(new Intent("Main1.LIST_CHANGED").putExtra("scroll", true));

    }


    protected int getLayoutRes() {
        return R.layout.fragment_viewpager_tab;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab also records its position, so the saved value follows the tab the user
        // touched last.
        currentTab = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
    }

    protected void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabGravity(getTabGravity());
        tabLayout.setTabMode(getTabMode());
        lineView  = rootView.findViewById(R.id.line);
        applyTheme();
    }

    /**
     * Does nothing until initViews has found the tab layout, and after that it needs activity for
     * the text color. The tabs and the line beneath them share the theme color and the indicator
     * uses the accent color. Unselected text is translucent white and selected text is white.
     */
    public void applyTheme(){
        if(tabLayout != null) {
            tabLayout.setBackgroundColor(ThemeSettings.getInstance().getThemeColor());
            lineView.setBackgroundColor(ThemeSettings.getInstance().getThemeColor());
            int accent = ThemeSettings.getInstance().getAccentColor();
            tabLayout.setSelectedTabIndicatorColor(accent);

            tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.transparent_white), Color.WHITE);

        }

    }
    /**
     * Needs initViews to have run, or tabLayout is still null.
     */
    public void setIndicatorColor(int color){
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    protected abstract void setPagerAdapter(TabBuilder pagerAdapter);
    public  int getTabGravity(){
        return TabLayout.GRAVITY_CENTER;
    }
    public int getTabMode(){
        return TabLayout.MODE_SCROLLABLE;
    }
}
