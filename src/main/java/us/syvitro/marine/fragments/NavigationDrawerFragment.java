/*
 * Hosts the drawer's ListView, whose header shows the current track's title, artist and artwork. A
 * row tap goes through selectItem: it records and checks the position, closes the drawer and
 * queues a NavItemSelectTask. onDrawerClosed posts that task to the handler only once the drawer
 * has fully closed. Call order matters: onCreateView builds the adapter and header views, setUp
 * must come after it, and the header update methods need those views to exist. The selected
 * position is kept across recreation through the saved-instance bundle.
 */
package us.syvitro.marine.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.media.ThemeSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import us.syvitro.marine.R;
import us.syvitro.marine.adapter.DrawerAdapter;
import us.syvitro.marine.image.ImageLoader;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Taken from getActivity() in onCreateView, or in onActivityCreated if still unset;
	 * ImageLoader.getInstance receives it as its context.
	 */
	private Activity activity;
	/**
	 * Stays null when the host does not implement the interface, because the failed cast is
	 * swallowed, and it is cleared again in onDetach.
	 */
	NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	public DrawerAdapter adapter;
	/**
	 * Restored in onCreate and applied to the list in onCreateView, so a recreated fragment
	 * re-checks the same row.
	 */
	private int selectedPosition = 0; // initial selected position
	private ImageView albumArtView;
	private TextView titleView;
	private TextView artistView;
	private CircleImageView artistArtView;
	private Handler handler;
	/**
	 * Set by selectItem and consumed once by onDrawerClosed; a second tap before the drawer closes
	 * replaces the first task, so only the latest selection runs.
	 */
	private Runnable pendingCloseAction;

    /**
     * Positions come from the ListView and count the header row, so the header is 0 and the first
     * adapter entry is 1.
     */
    static void selectItem(NavigationDrawerFragment drawerFragment, int position) {
        drawerFragment.selectedPosition = position;
        if (drawerFragment.drawerList != null) {
            drawerFragment.drawerList.setItemChecked(position, true);
        }
        // If setUp has not been called, drawerLayout is null, nothing closes, and the queued task
        // waits until some later close event.
        if (drawerFragment.drawerLayout != null) {
            drawerFragment.drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Run once the drawer has finished closing.
        drawerFragment.pendingCloseAction = new NavItemSelectTask(drawerFragment, position);

        // Inform the adapter so that the selected item can be highlighted.
        if (drawerFragment.adapter != null)
			drawerFragment.adapter.setSelectedItem(position);
    }

    public void closeDrawer() {
		if (drawerLayout != null)
			drawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only fills in the activity when onCreateView did not already obtain one.
		if (activity == null) {
			activity = getActivity();
			ThemeSettings.getInstance().refresh();
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement NavigationDrawerCallbacks is tolerated and leaves
			// callbacks null.
			callbacks = (NavigationDrawerCallbacks) context;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is chosen by the theme, and its root must be a ListView for the cast to
		// succeed.
		if (ThemeSettings.getInstance().darkTheme)
			drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_dark, container, false);
		else
			drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_light, container, false);
		// A no-argument Handler binds to the looper of the thread running onCreateView, which is
		// where the posted close actions later run.
		handler = new Handler();
		if (getActivity() != null) {
			activity = getActivity();
			ThemeSettings.getInstance().refresh();
		}
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(NavigationDrawerFragment.this, position);
			}
		});
		// Starts with no items; setUp supplies the titles and icons.
		adapter = new DrawerAdapter(getActivity(), new String[]{}, new int[]{}, false);

		final View header = inflater.inflate(R.layout.navigation_view_header, drawerList, false);

		albumArtView = (ImageView) header.findViewById(R.id.albumart);
		artistArtView = (CircleImageView) header.findViewById(R.id.artist_art);
		titleView = (TextView) header.findViewById(R.id.txt_track_name);
		artistView = (TextView) header.findViewById(R.id.txt_artist_name);

		// The header is added before setAdapter, so it sits above the drawer entries and shifts
		// every click position by one.
		drawerList.addHeaderView(header);
		drawerList.setAdapter(adapter);

		// Clears any stale header so the drawer shows the theme colour and placeholder until a
		// track is reported.
		resetHeader();
		drawerList.setItemChecked(selectedPosition, true);
		return drawerList;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onDrawerClosed(@NonNull View drawerView) {
            // Ignores close events that arrive after the fragment has left its activity, so no
            // task is posted for a detached fragment.
            if (!isAdded()) return;
            // A menu item was selected -> perform action after the drawer is completely closed.
            if (pendingCloseAction != null) {
                // Posting rather than running directly defers the action until after the listener
                // callback returns, and nulling the field makes it run only once.
                handler.post(pendingCloseAction);
                pendingCloseAction = null;
            }
	}

	@Override
	public void onDrawerOpened(@NonNull View drawerView) {
            if (!isAdded()) return;
 	}

	@Override
	public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Requires setUp to have supplied drawerLayout.
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	public void resetAlbumArt() {
		// Only a plain colour placeholder is replaced, with the current theme colour; a loaded
		// bitmap is kept.
		if (albumArtView.getDrawable() instanceof ColorDrawable)
			albumArtView.setImageDrawable(new ColorDrawable(ThemeSettings.getInstance().getThemeColor()));
	}

    /**
     * Users of this fragment must call this method to set up the navigation
     * drawer interactions.
     *
     * @param drawerLayout The DrawerLayout containing this
     *                     fragment's UI.
     */
    public void setUp(DrawerLayout drawerLayout, int[] icons, String[] titles, int position) {

        // Must follow onCreateView, because the adapter used below is created there.
        this.drawerLayout = drawerLayout;

		// Init adapter with navigation icons and texts
        adapter.setItems(titles, icons);
        adapter.setSelectedItem(position);
        adapter.notifyDataSetChanged();

		// init toolbar
        ActionBar actionBar = getActivity() == null ? null
				: ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Registering as listener is what lets onDrawerClosed fire and run the queued selection
		// task.
		this.drawerLayout.addDrawerListener(this);
	}

	public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

	public void updateHeader(final Bitmap bitmap, final String artPath, final String title, final String artist,
							 final boolean decideFromArt) {
		// When decideFromArt is true, the given bitmap fills the round artist view and the album
		// view is loaded through ImageLoader; when false, the two roles swap and the other type
		// argument is used.
		if (decideFromArt) {
			if (bitmap != null)
				artistArtView.setImageBitmap(bitmap);
			ImageLoader.getInstance(activity).loadVisibility(albumArtView, artPath, 3, artist);
		} else {
			if (bitmap != null)
				albumArtView.setImageBitmap(bitmap);
			ImageLoader.getInstance(activity).loadVisibility(artistArtView, artPath, 2, artist);
		}
		titleView.setText(title);
		artistView.setText(artist);
	}

	public void showNowPlaying(final String path, final String track, final String artist) {
		// Resets the album view to a plain theme-colour drawable, which resetAlbumArt can later
		// recolour after a theme change.
		albumArtView.setImageDrawable(new ColorDrawable(ThemeSettings.getInstance().getThemeColor()));
		artistView.setText(artist);
		titleView.setText(track);
		ImageLoader.getInstance(activity).loadVisibility(artistArtView, path, 3, artist);
	}

	public void resetHeader() {
		albumArtView.setImageDrawable(new ColorDrawable(ThemeSettings.getInstance().getThemeColor()));
		titleView.setText("");
		artistView.setText("");
		// Shows the loader's placeholder for type 3 until real artist art is loaded.
		artistArtView.setImageResource(ImageLoader.getInstance(artistArtView.getContext()).getPlaceholderRes(3));
	}

}
