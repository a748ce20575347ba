package lib.common.tabs;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of a tabbed screen. Each tab is a fragment class, a tab type (the library tab
 * number from the "choose_tab" setting, or -1) and a title. The fragments live in the host
 * fragment's child fragment manager.
 */
public class TabBuilder extends FragmentStatePagerAdapter {
    private final AppCompatActivity activity;
    private final List<Class<? extends Fragment>> fragments = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabBuilder(AppCompatActivity activity, Fragment host) {
        super(host.getChildFragmentManager());
        this.activity = activity;
    }

    /**
     * Appends a tab; the title is a string resource.
     */
    public void addTab(Class<? extends Fragment> fragment, int type, int titleRes) {
        fragments.add(fragment);
        types.add(type);
        titles.add(activity.getString(titleRes));
        notifyDataSetChanged();
    }

    /**
     * Inserts a tab with no tab type at the given index.
     */
    public void addTabAt(Class<? extends Fragment> fragment, int index, String title) {
        fragments.add(index, fragment);
        types.add(index, -1);
        titles.add(index, title);
        notifyDataSetChanged();
    }

    /**
     * The pager position of the tab of the given type; 0 when no tab has it.
     */
    public int getPositionForTab(int type) {
        int position = types.indexOf(type);
        return position < 0 ? 0 : position;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(activity, fragments.get(position).getName());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
