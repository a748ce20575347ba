/*
 * Shows the device's playlists in a RecyclerView, drawn as a list or a grid according to stored
 * preferences, and offers play, shuffle, queue, copy, rename and delete actions for each one. A
 * PlaylistLoader under loader id 5 feeds onLoadFinished, which passes the result to showPlaylists
 * to create or refill a PlaylistAdapter3 that is given this fragment as its
 * OnPlaylistItemListener. Play and queue actions turn a playlist's id into song ids
 * through MediaQuery and hand them to the music service. A PlaylistReceiver registered in
 * setupScrollBar and unregistered in onDestroyView reacts to playlist-change broadcasts. The activity
 * field is set in setupScrollBar and cleared in onDestroyView, and onActivityCreated relies on it being
 * null to tell whether setup still has to run.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.listener.OnPlaylistItemListener;
import app.loader.PlaylistLoader;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionConstants;
import app.media.PermissionUtils;
import app.model.Playlist;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.marine.adapter.PlaylistAdapter3;
import us.syvitro.marine.helpers.PlaylistActions;
import us.syvitro.marine.service.IMusicService;

public class PlaylistsListFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<List<Playlist>>, OnPlaylistItemListener {
	/**
	 * Null until the first non-empty load or the first layout change; showPlaylists and
	 * updateAdapter both create it on demand.
	 */
	private PlaylistAdapter3 adapter;
	/**
	 * Replaced by a fresh instance in setupScrollBar, and that instance is the one onDestroyView
	 * unregisters.
	 */
	private BroadcastReceiver receiver = new PlaylistReceiver(null);

	/**
	 * Applies the stored layout first, then builds a new adapter around the current rows (or an
	 * empty list) and attaches it in place of the old one, so every visible row is bound again by
	 * an adapter created under the new settings.
	 */
	private void updateAdapter() {
		updateLayoutManager();
		if (adapter == null) {
			adapter = new PlaylistAdapter3(activity, new ArrayList<Playlist>(),
					PlaylistsListFragment.this);
			if (recyclerView.getAdapter() != null) {
				recyclerView.setAdapter(null);
			}
			recyclerView.setAdapter(adapter);
		} else {
			List<Playlist> items = adapter.getItems();
			adapter = new PlaylistAdapter3(activity, items,
					PlaylistsListFragment.this);
			if (recyclerView.getAdapter() != null) {
				recyclerView.setAdapter(null);
			}
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Chooses the layout manager from the "playlist_layout" value written by
	 * onOptionsItemSelected: 0 and 1 give a vertical list, 2 and 3 a grid. For example, after
	 * "grid cards" (3) and "four columns", the list becomes a GridLayoutManager with the column
	 * count read through getColumnCount for the "playlist_count" key.
	 */
	private void updateLayoutManager() {
		int listLayout = AppSettings.getInstance2(activity)
				.getPlaylistLayout("free");
		// Layouts 2 and 3 are shown as a grid.
		boolean grid = listLayout == 3
				|| listLayout == 2;
		if (!grid) {
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		} else {
			int columns = AppSettings.getInstance2(activity)
					.getColumnCount(activity,
							"playlist_count");
			recyclerView.setLayoutManager(new GridLayoutManager(activity, columns));
		}
	}

	/**
	 * Play the Playlist.
	 *
	 * @param playlist
	 *            Playlist to play.
	 */
	static void playPlaylist(PlaylistsListFragment fragment, Playlist playlist,
			int mode) {
		// Callers pass mode 0 for play and 3 for shuffle; the ids, the mode and 0 are sent to
		// enqueue. If no ids are found or no service is bound, nothing happens, and a
		// RemoteException from the service is dropped.
		long[] ids = MediaQuery
				.getSongIdsByPlaylistId(fragment.activity, playlist.getPlaylistId());
		if (ids != null) {
			IMusicService service = fragment.getMusicPlayer();
			if (service != null) {
				try {
					service.enqueue(ids, mode, 0);
				} catch (RemoteException ignored) {
				}
			}
		}
	}

	/**
	 * Enqueue the playlist.
	 * 
	 * @param playlist
	 *            Playlist to enqueue.
	 */
	static void queuePlaylist(PlaylistsListFragment fragment, Playlist playlist,
			int action, int position) {
		// Both callers pass equal action and position values (2,2 for add to queue, 1,1 for play
		// next). Null ids or a missing service end the call quietly.
		long[] ids = MediaQuery
				.getSongIdsByPlaylistId(fragment.activity, playlist.getPlaylistId());
		if (ids != null) {
			IMusicService service = fragment.getMusicPlayer();
			if (service != null) {
				try {
					service.enqueue(ids, action, position);
				} catch (RemoteException ignored) {
				}
			}
		}
	}

	/**
	 * Add songs of the Playlist to another Playlist.
	 *
	 * @param playlist
	 *            Playlist to add to another Playlist.
	 */
	static void addPlaylistToPlaylist(PlaylistsListFragment fragment,
			Playlist playlist) {
		// The ids come from getSongIdsByPlaylist and go straight to the add-to-playlist flow in
		// PlaylistActions.
		long[] ids = MediaQuery.getSongIdsByPlaylist(fragment.activity,
				playlist.getPlaylistId());
		PlaylistActions.addSongsToPlaylist(fragment.activity, ids);
	}

	/**
	 * Loader id 5 is the same id setupScrollBar uses and onDestroyView releases, so this reaches the
	 * PlaylistLoader built in onCreateLoader.
	 */
	public void reloadPlaylists() {
		LoaderManager.getInstance(this).restartLoader(5, null, this);
	}

	/**
	 * A negative playlist id selects the alternate menu resource, the same test openPlaylist uses
	 * to choose BrowseTrackActivity.
	 */
	public void showPlaylistMenu(final View view, final Playlist playlist, int pos) {
		final PopupMenu menu = new PopupMenu(activity, view);
		if (playlist.getPlaylistId() < 0) {
			menu.inflate(R.menu.playlist_fragment_menu2);
		} else {
			menu.inflate(R.menu.playlist_fragment_menu);
		}
		// If the popup cannot be shown the listener is never attached; attaching it after show
		// still works because it is consulted only when an item is clicked.
		if (!MenuUtils.showMenuSafely(activity, menu)) {
			return;
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(@NonNull  MenuItem item) {
				switch (item.getItemId()) {
				case R.id.play:
					playPlaylist(PlaylistsListFragment.this, playlist, 0);
					return true;
				case R.id.shuffle_all:
					playPlaylist(PlaylistsListFragment.this, playlist, 3);
					return true;
				case R.id.add_to_queue:
					queuePlaylist(PlaylistsListFragment.this, playlist,
							2, 2);
					return true;
				case R.id.play_next:
					queuePlaylist(PlaylistsListFragment.this, playlist,
							1, 1);
					return true;
				case R.id.add_to_playlist:
					addPlaylistToPlaylist(PlaylistsListFragment.this,
							playlist);
					return true;
				case R.id.delete_playlist_name:
					MenuUtils.showDialogSafely(activity,
							PlaylistActions.deletePlaylistDialog(activity,
									playlist.getPlaylistId(), playlist.getName(),
									null));
					return true;
				case R.id.rename_playlist:
					MenuUtils.showDialogSafely(activity,
							PlaylistActions.renamePlaylistDialog(activity,
									playlist.getPlaylistId(), playlist.getName()));
					return true;
				default:
					return false;
				}
			}
		});
	}

	/**
	 * A negative playlist id (for example -1) opens BrowseTrackActivity, any other id
	 * PlaylistTrackActivity; both receive the id, name and song count as extras. Nothing happens
	 * before the first load, while adapter is still null.
	 */
	public void openPlaylist(View view, int position) {
		if (adapter != null) {
			final Playlist playlist = adapter.getItem(position);
			Intent intent;
			if (playlist.getPlaylistId() < 0) {
				intent = new Intent(activity, BrowseTrackActivity.class);
			} else {
				intent = new Intent(activity, PlaylistTrackActivity.class);
			}
			intent.putExtra("playlist_id", playlist.getPlaylistId());
			intent.putExtra("playlist", playlist.getName());
			intent.putExtra("no_of_songs", playlist.getCount());
			ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
		}
	}

	@Override
	protected void setupScrollBar() {
		// setupScrollBar must run after onCreateView has set rootView and recyclerView, which both of
		// its callers guarantee.
		activity = (AppCompatActivity) getActivity();
		updateLayoutManager();
		super.setupScrollBar();
		setHasOptionsMenu(true);
		// Five actions are registered; onReceive acts on four, and "Main1.LIST_CHANGED" only
		// reaches its log line.
		receiver = new PlaylistReceiver(null);
		IntentFilter iFilter = new IntentFilter("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
		iFilter.addAction("Main1.UPDATE_PLAYLIST_INTENT");
		iFilter.addAction("MusicServiceus.music.marine.REFRESH");
		iFilter.addAction("player.refresh");
		iFilter.addAction("Main1.LIST_CHANGED");
		activity.registerReceiver(receiver, iFilter);
		// Without write-storage permission no loader call is made here, so the list stays as it is
		// until a reload broadcast arrives.
		if (PermissionUtils.hasPermission(activity,
				PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE)) {
			LoaderManager.getInstance(this).initLoader(5, null, this);
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<List<Playlist>> loader,
			List<Playlist> data) {
		showPlaylists(data);
	}

	@NonNull
	@Override
	public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
		return new PlaylistLoader(activity, "free");
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<Playlist>> loader) {
		// Empties the rows but keeps the adapter, so a later load refills the same instance.
		if (adapter != null) {
			adapter.clearItems();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skips setup when onCreateView already ran it; activity is still null only if getActivity
		// was null there.
		if (activity == null) {
			setupScrollBar();
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull  final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.view_as2, menu);
		inflater.inflate(R.menu.no_of_columns, menu);
		inflater.inflate(R.menu.create_playlist, menu);
		menu.findItem(R.id.action_search);
		// The "up" item is hidden because this screen has no parent level to move to.
		if (menu.findItem(R.id.up) != null) {
			menu.findItem(R.id.up).setVisible(false);
		}
		onScrollBarReady();
	}

	@Override
	public View onCreateView(@NonNull  LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_recyclerview, container,
				false);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.songslist);
		if (getActivity() != null) {
			setupScrollBar();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LoaderManager.getInstance(this).destroyLoader(5);
		activity.unregisterReceiver(receiver);
		// Cleared so the next view is treated as uninitialised; the loader release and unregister
		// above still need it, so they have to come first.
		activity = null;
		Log.e("destroy", "called");
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.create_playlist:
			MenuUtils.showDialogSafely(activity, PlaylistActions.createPlaylistDialog(activity));
			return true;
		case R.id.menu_view_as_cards:
			// Each layout or column choice stores a preference and calls updateAdapter, which
			// reads it back through updateLayoutManager. Column counts are stored under every
			// layout but only change anything when the layout is 2 or 3.
			AppSettings.getInstance2(activity)
					.putInt("playlist_layout", 1);
			updateAdapter();
			return true;
		case R.id.menu_view_as_simple:
			AppSettings.getInstance2(activity)
					.putInt("playlist_layout", 0);
			updateAdapter();
			return true;
		case R.id.menu_view_as_grid_cards:
			AppSettings.getInstance2(activity)
					.putInt("playlist_layout", 3);
			updateAdapter();
			return true;
		case R.id.menu_view_as_grid_palette:
			AppSettings.getInstance2(activity)
					.putInt("playlist_layout", 2);
			updateAdapter();
			return true;
		case R.id.menu_two_columns:
			AppSettings.getInstance2(activity)
					.putInt("playlist_count", 2);
			updateAdapter();
			return true;
		case R.id.menu_three_columns:
			AppSettings.getInstance2(activity)
					.putInt("playlist_count", 3);
			updateAdapter();
			return true;
		case R.id.menu_four_columns:
			AppSettings.getInstance2(activity)
					.putInt("playlist_count", 4);
			updateAdapter();
			return true;
		case R.id.menu_five_columns:
			AppSettings.getInstance2(activity)
					.putInt("playlist_count", 5);
			updateAdapter();
			return true;
		case R.id.menu_six_columns:
			AppSettings.getInstance2(activity)
					.putInt("playlist_count", 6);
			updateAdapter();
			return true;
		case R.id.menu_seven_columns:
			AppSettings.getInstance2(activity)
					.putInt("playlist_count", 7);
			updateAdapter();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showPlaylists(List<Playlist> playlistList) {
		// A null or empty result shows the empty-music text and clears any rows, returning before
		// the final notify.
		if (playlistList == null || playlistList.isEmpty()) {
			final TextView empty = rootView.findViewById(R.id.empty);
			empty.setText(activity
					.getString(R.string.empty_music));
			empty.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.clearItems();
			}
			return;
		} else {
			final TextView empty = rootView.findViewById(R.id.empty);
			empty.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new PlaylistAdapter3(activity, playlistList,
						this);
			} else {
				adapter.setItems(playlistList);
			}
			// The adapter is attached only when the list has none, so an adapter already set by
			// updateAdapter is left in place.
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(adapter);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the playlists on the playlist-update, app-database, service-refresh and
	 * player-refresh actions; player-refresh also runs applyScrollBarColors() first.
	 */
	private class PlaylistReceiver extends BroadcastReceiver {

		/**
		 * The argument is not stored; every caller here passes null.
		 */
		PlaylistReceiver(PlaylistReceiverArg unused) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String mCommand = intent.getStringExtra("command");
			// The id defaults to -1 when absent and is used only in the log message.
			long mId = intent.getLongExtra("id", -1L);
			Log.d("A",
					"Received intent for action "
							+ intent.getAction()
							+ " for id: "
							+ mId);
			if ("Main1.UPDATE_PLAYLIST_INTENT".equals(action)) {
				reloadPlaylists();
			} else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT"
					.equals(action)) {
				reloadPlaylists();
			} else if ("player.refresh".equals(action)) {
				applyScrollBarColors();
				reloadPlaylists();
			} else if ("MusicServiceus.music.marine.REFRESH".equals(action)) {
				reloadPlaylists();
			}
	}

	}

}
