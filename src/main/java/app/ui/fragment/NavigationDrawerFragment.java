/*
 * Fills a drawer list with titles and icons from subclasses and reports row picks to the hosting
 * activity, which must implement NavigationDrawerCallbacks or onAttach throws. onCreateView
 * inflates a dark or light ListView and routes clicks to selectItem. onViewCreated then loads the
 * adapter data, attaches the drawer layout and its listener, and makes the action bar's home
 * button open the drawer. The selected position survives recreation through the saved state
 * bundle.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.adapter.DrawerAdapter;
import app.media.AppSettings;
import app.media.ThemeSettings;

import us.syvitro.marine.R;

public abstract class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {

    protected abstract void setupDrawerList(ListView listView);


    protected abstract String[] getTitles();


    protected abstract int[] getIcons();


    protected abstract DrawerLayout getDrawerLayout();


    protected abstract int getHighlightColor();


    protected abstract boolean useDarkTheme();

    /**
     * Index of the checked row, restored in onCreate and saved in onSaveInstanceState under the
     * same key.
     */
    private int selectedPosition = 0;

    /**
     * Set only by refreshBackground; onViewCreated reads it to reach the action bar, so the home
     * button is set up only if refreshBackground has already run.
     */
    private Activity hostActivity;

    private NavigationDrawerCallbacks callbacks;

    private DrawerLayout drawerLayout;

    private ListView drawerList;

    public DrawerAdapter drawerAdapter;


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before onCreateView, so the list and adapter start with the saved row
            // checked.
            this.selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when onCreateView had no activity and so left hostActivity unset; drawerList
        // already exists at this point.
        if (hostActivity == null) refreshBackground();
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rethrowing with a clear message makes a host without the interface fail at attach time
        // instead of on the first click.
        try {
            this.callbacks = ((NavigationDrawerCallbacks) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout choice follows ThemeSettings' darkTheme, while the adapter and
        // refreshBackground follow the subclass's useDarkTheme, and these two can differ.
        if (ThemeSettings.getInstance().darkTheme)
            drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_dark, container, false);
        else drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_light, container, false);
        if (getActivity() != null) {
            refreshBackground();
        }
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(NavigationDrawerFragment.this, position);
            }
        });
        // The adapter starts with empty arrays, and onViewCreated supplies the real titles and
        // icons; setupDrawerList runs before the adapter is attached.
        drawerAdapter = new DrawerAdapter(getActivity(), new String[0], new int[0], useDarkTheme());
        setupDrawerList(drawerList);

        drawerList.setAdapter(this.drawerAdapter);
        drawerList.setItemChecked(this.selectedPosition, true);
        return drawerList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The isAdded check keeps drawer events that arrive after detaching from calling into a
        // null activity.
        if (!isAdded()) return;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (!isAdded()) return;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home button opens the drawer; any other item falls through to the default
            // handling.
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", this.selectedPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.drawerLayout = getDrawerLayout();
        // getDrawerLayout must return a non-null layout here, because it is used without a check
        // for the shadow and the listener.
        this.drawerAdapter.setData(getTitles(), getIcons());

        this.drawerAdapter.setSelectedPosition(this.selectedPosition);
        this.drawerAdapter.notifyDataSetChanged();

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        // The home button setup is skipped when hostActivity is still unset or the host has no
        // support action bar.
        ActionBar actionBar = hostActivity == null ? null : ((AppCompatActivity) this.hostActivity).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        // With this fragment registered as listener, opening or closing the drawer refreshes the
        // options menu.
        this.drawerLayout.addDrawerListener(this);
        super.onViewCreated(view, savedInstanceState);
    }


    public void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void refreshBackground() {
        hostActivity = getActivity();
        // The background resource is applied only for the dark theme; in the light theme the
        // layout keeps its own background.
        if (useDarkTheme())
            drawerList.setBackgroundResource(AppSettings.getInstance2(hostActivity).getThemeBackground(hostActivity));
    }


    public boolean isDrawerOpen() {
        return (this.drawerLayout) != null && this.drawerLayout.isDrawerOpen(GravityCompat.START);
    }


    /**
     * Used by the click listener. It records the position, checks the row, closes the drawer,
     * notifies the host and marks the adapter, and it skips each step whose target is still null;
     * callbacks is null after onDetach.
     */
    static void selectItem(NavigationDrawerFragment navigationDrawerFragment, int i) {
        navigationDrawerFragment.selectedPosition = i;
        if (navigationDrawerFragment.drawerList != null) {
            navigationDrawerFragment.drawerList.setItemChecked(i, true);
        }
        if (navigationDrawerFragment.drawerLayout != null) {
            navigationDrawerFragment.drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (navigationDrawerFragment.callbacks != null) {
            navigationDrawerFragment.callbacks.onNavigationItemSelected(i);
        }
        if (navigationDrawerFragment.drawerAdapter != null)
            navigationDrawerFragment.drawerAdapter.setSelectedPosition(i);
    }


    /**
     * Implemented by the host activity, which receives the same row index that the fragment stores
     * and saves.
     */
    public interface NavigationDrawerCallbacks {

        void onNavigationItemSelected(int paramInt);
    }
}
