/*
 * Lists the device's albums in a RecyclerView: an AlbumLoader under loader id 1 loads them in the
 * background, and showAlbums pushes each result into a single AlbumAdapter. A tap opens the
 * album's tracks. After a long press starts a selection action mode, taps instead flip an album's
 * selected flag. The action mode and the per-album popup menu
 * pass song id lists to the host activity or the music service for queuing, playlists and
 * deletion. Layout, column count and sort order are saved in AppSettings; changing them rebuilds
 * the layout manager and adapter or restarts the loader. A receiver registered in setupScrollBar and
 * unregistered in onDestroyView reacts to refresh broadcasts, so setupScrollBar must have run before
 * the view is destroyed.
 */
package us.syvitro.marine.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.AlbumListener;
import app.core.listener.ScrollPauseListener;
import app.core.listener.ItemClickListener2;
import lib.core.loaders.AlbumLoader;
import app.model.Album;
import app.prompt.ActivityLauncher;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionUtils;
import app.media.PermissionConstants.Permission;
import us.syvitro.marine.R;
import us.syvitro.marine.equalizer.SelectionActionModeCallback;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.AlbumAdapter;
import us.syvitro.marine.adapter.SpaceItemDecoration;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;

public class ArtistsFragment extends BaseListFragment
		implements ItemClickListener2, LoaderManager.LoaderCallbacks<List<Album>>, AlbumListener, ScrollPauseListener {

	/**
	 * Passed as the third enqueue argument whenever a whole album is played from the popup menu.
	 */
	public static final int defaultIndex = 0;
	private AlbumAdapter adapter;
	/**
	 * Non-null only while a selection is in progress; the listener's onDestroyActionMode sets it
	 * back to null.
	 */
	private SelectionActionModeCallback actionMode;
	/**
	 * Created with the fragment so the same instance is both registered and unregistered.
	 */
	private AudioPlayerReceiver receiver = new AudioPlayerReceiver();

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finishActionMode();
		}
	}

	/**
	 * Takes a raw List from the loader. Null and empty are treated alike: the empty message is
	 * shown and the adapter's data is cleared, but the adapter stays attached.
	 */
	public void showAlbums(List albums) {
		if (albums != null && !albums.isEmpty()) {
			((TextView) rootView.findViewById(R.id.empty)).setVisibility(View.GONE);

			// One adapter is kept and refilled, so its selection and image state live across
			// reloads.
			if (adapter == null) {
				adapter = new AlbumAdapter(activity, albums, -1, this, this);
			} else {
				adapter.setAlbums(albums);
			}

			// Attaches only on the first non-empty load; later loads rely on the full notify below
			// to redraw.
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(adapter);
			}

			adapter.notifyDataSetChanged();
		} else {
			TextView empty = (TextView) rootView.findViewById(R.id.empty);
			empty.setText(activity.getString(R.string.empty_music));
			empty.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.clearAlbums();
			}
		}
	}

	@Override
	public void onItemClick(View sharedView, int position) {
		// Clicks can arrive before the first load has created the adapter.
		if (adapter == null) {

			return; // nothing to do
		}
		// During selection a tap flips the selected flag, and the title count is recomputed
		// from the adapter after each toggle.
		if (actionMode != null) {
			// toggle the selection of the clicked album
			Album album = adapter.getAlbum(position);
			album.setSelected(!album.isSelected());
			adapter.notifyItemChanged(position);

			actionMode.updateSelection(this.activity, adapter.countSelectedAlbums());
		} else {
			Album album = adapter.getAlbum(position);

			Intent intent = new Intent(activity, BrowseTrackActivity.class);

			// The album's id comes from getAlbumId and is sent under the "album_id" key.
			intent.putExtra("album_id", album.getAlbumId());
			intent.putExtra("album", album.getAlbum());
			intent.putExtra("artist", album.getArtist());

			// Brings an existing BrowseTrackActivity to the top and reuses it instead of stacking
			// a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			activity.startActivity(intent);
		}
	}

	/**
	 * A long press always marks the album as selected rather than toggling it, and builds the
	 * callback once for each selection session.
	 */
	@Override
	public void onItemLongClick(View view, int position) {
		if (adapter == null) {
			return; // nothing to do
		}
		Album album = adapter.getAlbum(position);

		album.setSelected(true);

		adapter.notifyItemChanged(position);
		if (actionMode == null) {
			actionMode = new SelectionActionModeCallback(new SelectionActionModeCallback.SelectionListener() {
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					switch (item.getItemId()) {
					// Select all reports getItemCount as the selected count, since every row is
					// now marked.
					case R.string.select_all:
						adapter.selectAllAlbums();
						if (actionMode != null) {
							actionMode.updateSelection(activity, adapter.getItemCount());
						}
						return true;
					// Builds the song list from adapter.getAlbums(), the adapter's full album
					// list.
					case R.string.add_to_playlist:
						addListToPlaylist(ArtistsFragment.this);
						finishActionMode();
						return true;

					// Consumes the click without any action and leaves the mode open.
					case R.string.add_to_blacklist:
						return true;
					case R.string.delete:
						deleteSelected(ArtistsFragment.this);
						finishActionMode();
						return true;
					// The same number pair is forwarded to enqueueAlbums: 1,1 for play next and
					// 2,2 for add to queue.
					case R.string.play_next:
						enqueueSelected(ArtistsFragment.this, 1, 1);
						finishActionMode();
						return true;
					case R.string.add_to_queue:
						enqueueSelected(ArtistsFragment.this, 2, 2);
						finishActionMode();
						return true;
					}
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					if (adapter != null) {
						adapter.deselectAllAlbums();
					}
					actionMode = null;
				}
			});
		}
		// Runs on every long press, so a long press during an active session only updates the
		// count.
		actionMode.startOrUpdateActionMode(activity, adapter.countSelectedAlbums());
	}

	/**
	 * These static helpers take the fragment explicitly and cast its activity to
	 * PlayQueueActivity, so they assume that host; each does nothing before an adapter exists.
	 */
	static void deleteSelected(ArtistsFragment fragment) {
		if (fragment.adapter != null) {
			PlayQueueActivity host = (PlayQueueActivity) fragment.activity;
			// Passes the number of marked albums together with the full album list.
			host.deleteAlbums(fragment.adapter.countSelectedAlbums(), fragment.adapter.getAlbums());
		}
	}

	static void addListToPlaylist(ArtistsFragment fragment) {
		if (fragment.adapter != null) {
			PlayQueueActivity host = (PlayQueueActivity) fragment.activity;
			PlaylistActions.addSongsToPlaylist(host, MediaQuery.getSongIdsByAlbums(host, fragment.adapter.getAlbums()));
		}
	}

	static void enqueueSelected(ArtistsFragment fragment, int action, int position) {
		if (fragment.adapter != null) {
			PlayQueueActivity host = (PlayQueueActivity) fragment.activity;
			host.enqueueAlbums(fragment.adapter.countSelectedAlbums(), fragment.adapter.getAlbums(), action, position);
		}
	}

	/**
	 * Forwards to the adapter to resume album art loading; does nothing before the first load.
	 */
	@Override
	public void resume() {
		if (adapter != null) {
			adapter.resumeAlbumImages();
		}
	}

	@Override
	public void pause() {
		if (adapter != null) {
			adapter.pauseAlbumImages();
		}

	}

	/**
	 * Called from onCreateView, or from onActivityCreated while activity is still null. The
	 * activity must be assigned first because every later step uses it.
	 */
	@Override
	protected void setupScrollBar() {
		activity = (AppCompatActivity) getActivity();
		// Without storage permission no loader starts here; only a REFRESH broadcast or a sort
		// change later restarts loader 1.
		if (PermissionUtils.hasPermission(activity, Permission.WRITE_EXTERNAL_STORAGE)) {
			LoaderManager.getInstance(this).initLoader(1, null, this);
		}
		setHasOptionsMenu(true);
		applyLayoutManager();

		super.setupScrollBar();
		// Adds one spacing decoration for each call.
		recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));

		attachScrollPause(recyclerView, activity, this);

		// These three actions are the only ones AudioPlayerReceiver handles.
		IntentFilter filter = new IntentFilter("player.refresh");
		filter.addAction("MusicServiceus.music.marine.REFRESH");
		filter.addAction("Main1.LIST_CHANGED");
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void onLoadFinished(Loader<List<Album>> loader, List<Album> albums) {
		showAlbums(albums);
	}

	@Override
	public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
		// Both constructor arguments are null, so the loader gets no extra selection or order from
		// this call.
		return new AlbumLoader(activity, null, null);
	}

	private class AudioPlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The REFRESH action is matched case-sensitively; the other two are matched ignoring
			// case.
			String action = intent.getAction();
			Log.d("BrowseAlbums", "AudioPlayerBroadCastReceiver.onReceive action=" + action);
			if ("MusicServiceus.music.marine.REFRESH".equals(action)) {
				// Reloads the albums; the result comes back through onLoadFinished.
				LoaderManager.getInstance(ArtistsFragment.this).restartLoader(1, null, ArtistsFragment.this);
			} else if ("player.refresh".equalsIgnoreCase(action)) {
				if (adapter != null) {
					// Restyles the adapter before the scroll bar colours are reapplied.
					adapter.updateLayoutStyle(context);
				}
				applyScrollBarColors();
			} else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
				// Reattaches the scroll listener after the main list changes.
				attachScrollPause(recyclerView, activity, ArtistsFragment.this);
			}
		}
	}

	@Override
	public void onItemMenu(View view, Album album, int position) {

		// The popup is shown before its click listener is set, and an early return on a failed
		// show leaves it without one.
		PopupMenu popupMenu = new PopupMenu(activity, view);
		popupMenu.inflate(R.menu.album_fragment_menu);

		if (!MenuUtils.showMenuSafely(activity, popupMenu)) {
			return;
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.add_to_playlist:
					PlaylistActions.addAlbumToPlaylist(activity, album.getAlbumId());
					break;

				case R.id.play:
					// The mode value goes straight to enqueue: 0 for play and 3 for shuffle.
					playAlbum(ArtistsFragment.this, album, 0);
					break;
				case R.id.shuffle_all:
					playAlbum(ArtistsFragment.this, album, 3);
					break;
				case R.id.play_next:
					queueAlbum(ArtistsFragment.this, album, 1, 1);
					break;
				case R.id.add_to_queue:
					queueAlbum(ArtistsFragment.this, album, 2, 2);
					break;

				case R.string.share:
					shareAlbum(album);
					break;
				case R.id.go_artist:
					goToArtist(ArtistsFragment.this, album);
					break;
				case R.id.delete:
					deleteAlbum(album);
					break;
				// Returns true directly instead of falling through to the shared return below.
				case R.id.action_search:
					doSearch();
					return true;

				// Unknown ids return false so the click is not consumed.
				default:
					Log.e("BrowseAlbums", "Unknown menu item pressed");
					return false;

				}

				return true;

			}
		});

	}

	/**
	 * Looks up the album's song ids and hands them to the service with defaultIndex. Nothing
	 * happens without a bound service, and a RemoteException is swallowed, so a failed call is
	 * silent.
	 */
	static void playAlbum(ArtistsFragment fragment, Album album, int mode) {
		long[] songs = MediaQuery.getSongIdsByAlbumId(fragment.activity, album.getAlbumId());
		IMusicService service = fragment.getMusicPlayer();

		if (service != null) {
			try {
				service.enqueue(songs, mode, defaultIndex);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Both callers pass equal position and action values (1,1 or 2,2), which gives, for example,
	 * enqueue(songs, 1, 1).
	 */
	static void queueAlbum(ArtistsFragment fragment, Album album, int position, int action) {
		long[] songs = MediaQuery.getSongIdsByAlbumId(fragment.activity, album.getAlbumId());
		IMusicService service = fragment.getMusicPlayer();

		if (service != null) {

			{
				try {
					service.enqueue(songs, action, position);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Sends a generic audio media search with empty artist and album and a one-space query,
	 * through a chooser so the user picks the handler.
	 */
	private void doSearch() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
		intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, "");
		intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, "");
		intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
		String title = getString(R.string.mediasearch, "");
		intent.putExtra(SearchManager.QUERY, " ");
		startActivity(Intent.createChooser(intent, title));

	}

	/**
	 * Resolves the artist id through MainActivity and opens BrowseAlbumActivity. ActivityLauncher
	 * launches it and is given no_app_found as a fallback message.
	 */
	static void goToArtist(ArtistsFragment fragment, Album album) {
		Intent intent = new Intent(fragment.activity, BrowseAlbumActivity.class);
		intent.putExtra("artist_id", ((MainActivity) fragment.activity).getArtistId(fragment.activity,
				album.getArtist()));
		intent.putExtra("artist", album.getArtist());
		ActivityLauncher.startActivitySafely(fragment.activity, intent, R.string.no_app_found);
	}

	private void shareAlbum(Album album) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (long id : MediaQuery.getSongIdsByAlbumId(activity, album.getAlbumId())) {
			uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("audio/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ActivityLauncher.startActivitySafely(activity, Intent.createChooser(intent, getString(R.string.share)), R.string.no_app_found);
	}

	private void deleteAlbum(final Album album) {
		MenuUtils.showDeleteConfirm(activity, album.getAlbum(), new MenuUtils.DialogCallback() {
			@Override
			public void onDialogAction(MaterialDialog d, DialogAction which) {
				// first action is the confirming one
				if (which.ordinal() == 0) {
					// The album's songs are passed to PlaybackUtils. The success toast follows that call without checking
					// a result.
					long[] songs = MediaQuery.getSongIdsByAlbumId(activity, album.getAlbumId());
					PlaybackUtils.deleteTracks(getMusicPlayer(), activity, songs);
					ActivityLauncher.showToast(activity, activity.getString(R.string.delete_tracks_success, album.getAlbum()),
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<List<Album>> loader) {
		// Keeps the adapter attached but drops its data.
		if (adapter != null) {
			adapter.clearAlbums();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Skips setup when onCreateView already ran it, which avoids registering the receiver
		// twice.
		if (this.activity == null) {
			setupScrollBar();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.album_sort_by, menu);
		inflater.inflate(R.menu.views_as1, menu);
		inflater.inflate(R.menu.no_of_columns, menu);
		menu.findItem(R.id.action_search);
		// Hides the up item when one of the inflated menus contains it.
		if (menu.findItem(R.id.up) != null) {
			menu.findItem(R.id.up).setVisible(false);
		}
		onScrollBarReady();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
		recyclerView = rootView.findViewById(R.id.songslist);
		// setupScrollBar needs the activity, so without one it waits for onActivityCreated.
		if (getActivity() != null)
			setupScrollBar();
		return rootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Tears down in reverse order of setupScrollBar. Any later callback that reads activity would
		// see null.
		LoaderManager.getInstance(this).destroyLoader(1);
		activity.unregisterReceiver(receiver);
		activity = null;
		Log.e("destroy", "called");
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Each sort choice is an ordering string that setSortOrder saves before it restarts the
		// loader.
		case R.id.menu_sort_by_az:
			setSortOrder("album_key");
			return true;
		case R.id.menu_sort_by_za:
			setSortOrder("album_key DESC");
			return true;
		case R.id.menu_sort_by_year:
			setSortOrder("minyear DESC");
			return true;
		case R.id.menu_sort_by_artist:
			setSortOrder("artist");
			return true;
		case R.id.menu_sort_by_artist_za:
			setSortOrder("artist DESC");
			return true;
		case R.id.menu_sort_by_number_of_songs:
			setSortOrder("numsongs DESC");
			return true;
		// Column choices save album_count (2 to 7) and rebuild the adapter so the new count
		// applies.
		case R.id.menu_two_columns:
			AppSettings.getInstance2(activity).putInt("album_count", 2);
			resetAdapter();
			return true;
		case R.id.menu_three_columns:
			AppSettings.getInstance2(activity).putInt("album_count", 3);
			resetAdapter();
			return true;
		case R.id.menu_four_columns:
			AppSettings.getInstance2(activity).putInt("album_count", 4);
			resetAdapter();
			return true;
		case R.id.menu_five_columns:
			AppSettings.getInstance2(activity).putInt("album_count", 5);
			resetAdapter();
			return true;
		case R.id.menu_six_columns:
			AppSettings.getInstance2(activity).putInt("album_count", 6);
			resetAdapter();
			return true;
		case R.id.menu_seven_columns:
			AppSettings.getInstance2(activity).putInt("album_count", 7);
			resetAdapter();
			return true;
		// Layout choices save album_layout as 0 to 5, from simple list to staggered cards.
		case R.id.menu_view_as_simple:
			AppSettings.getInstance2(activity).putInt("album_layout", 0);
			resetAdapter();
			return true;
		case R.id.menu_view_as_grid:
			AppSettings.getInstance2(activity).putInt("album_layout", 1);
			resetAdapter();
			return true;
		case R.id.menu_view_as_grid_palette:
			AppSettings.getInstance2(activity).putInt("album_layout", 2);
			resetAdapter();
			return true;
		case R.id.menu_view_as_grid_cards:
			AppSettings.getInstance2(activity).putInt("album_layout", 3);
			resetAdapter();
			return true;
		case R.id.menu_view_as_stag_grid_palette:
			AppSettings.getInstance2(activity).putInt("album_layout", 4);
			resetAdapter();
			return true;
		case R.id.menu_view_as_stag_grid_cards:
			AppSettings.getInstance2(activity).putInt("album_layout", 5);
			resetAdapter();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the adapter rather than refreshing it, and carries over the current album list, or
	 * an empty one before the first load. The old adapter is detached with setAdapter(null) before
	 * the new one is attached.
	 */
	private void resetAdapter() {
		applyLayoutManager();

		if (adapter == null) {
			adapter = new AlbumAdapter(activity, new ArrayList<Album>(), -1, this, this);
			if (recyclerView.getAdapter() != null) {
				recyclerView.setAdapter(null);
			}
			recyclerView.setAdapter(adapter);
		} else {
			List<Album> albums = adapter.getAlbums();
			adapter = new AlbumAdapter(activity, albums, -1, this, this);
			if (recyclerView.getAdapter() != null) {
				recyclerView.setAdapter(null);
			}
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Picks a LinearLayoutManager when isListView holds for album_layout, and a
	 * GridLayoutManager when isTabEnabled holds. In any other case it uses a vertical
	 * StaggeredGridLayoutManager, and both grid managers take album_count as the column count.
	 */
	private void applyLayoutManager() {
		if (AppSettings.getInstance2(activity).isListView("album_layout")) {
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		} else if (AppSettings.getInstance2(activity).isTabEnabled("album_layout")) {
			recyclerView.setLayoutManager(new GridLayoutManager(activity,
					AppSettings.getInstance2(activity).getColumnCount(activity, "album_count")));
		} else {
			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
					AppSettings.getInstance2(activity).getColumnCount(activity, "album_count"),
					StaggeredGridLayoutManager.VERTICAL));
		}
	}

	/**
	 * Saves the order first, then restarts loader 1; the new result replaces the list through
	 * onLoadFinished and showAlbums.
	 */
	private void setSortOrder(String sortOrder) {
		AppSettings.getInstance2(activity).putString("album_sort_order", sortOrder);
		LoaderManager.getInstance(this).restartLoader(1, null, this);
	}

}
