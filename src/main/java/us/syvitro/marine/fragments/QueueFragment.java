/*
 * Browses folders in a RecyclerView, loading them through a FolderLoader under loader id 4 and
 * drawing them with a PlaylistAdapter2 that carries a folder icon tinted with the theme colour.
 * The starting folder comes from the "initial_dir" key in the "ignore" preferences, and navigateUp
 * walks currentPath towards the root. A popup per row plays, queues or adds the songs of a folder,
 * and for folder rows can also exclude it or make it the starting folder; song ids come from
 * MediaQuery and go to the music service. A FolderReceiver registered in setupScrollBar reloads on
 * service refresh and re-tints the icons on player refresh. As in the playlist screen, the
 * activity field is set in setupScrollBar and cleared in onDestroyView.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.listener.ItemListener;
import app.loader.FolderLoader;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionConstants;
import app.media.PermissionUtils;
import app.media.ThemeSettings;
import app.model.NamedItem;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.adapter.PlaylistAdapter2;
import us.syvitro.marine.helpers.PlaylistActions;
import us.syvitro.marine.service.IMusicService;

@SuppressLint("SdCardPath")
public class QueueFragment extends BaseListFragment
		implements ItemListener, LoaderManager.LoaderCallbacks<List<NamedItem>>,
		View.OnClickListener {
	private PlaylistAdapter2 adapter;
	/**
	 * Replaced in setupScrollBar by the stored starting folder, falling back to
	 * AppSettings.externalStoragePath.
	 */
	private String currentPath = "";
	private FolderReceiver receiver = new FolderReceiver();
	/**
	 * Loading indicator shown by onCreateLoader and hidden by showFolders and onLoaderReset.
	 */
	private LinearLayout progressBar;

	/**
	 * Rebuilds the adapter around the current rows with a newly tinted icon, so a changed
	 * "folder_layout" value takes effect; the layout manager stays linear.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			Drawable d = ContextCompat.getDrawable(activity,
					R.drawable.icon_folderblue);
			// MULTIPLY blends the icon with the theme's accent colour, so the icon follows the
			// active theme.
			d.setColorFilter(new PorterDuffColorFilter(
					ThemeSettings.getInstance().getAccentColor(),
					PorterDuff.Mode.MULTIPLY));
			adapter = new PlaylistAdapter2(activity, new ArrayList<NamedItem>(),
					QueueFragment.this, d);
			if (recyclerView.getAdapter() != null) {
				recyclerView.setAdapter(null);
			}
			recyclerView.setAdapter(adapter);
		} else {
			List<NamedItem> items = adapter.getItems();
			Drawable d = ContextCompat.getDrawable(activity,
					R.drawable.icon_folderblue);
			d.setColorFilter(new PorterDuffColorFilter(
					ThemeSettings.getInstance().getAccentColor(),
					PorterDuff.Mode.MULTIPLY));
			adapter = new PlaylistAdapter2(activity, items, QueueFragment.this, d);
			if (recyclerView.getAdapter() != null) {
				recyclerView.setAdapter(null);
			}
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Add songs within a folder to the play queue.
	 * 
	 * @param absoluteFilePath
	 *            Folder to add.
	 */
	void queueFolder(String absoluteFilePath, int offset, int enqueueMode) {
		final IMusicService service = getMusicPlayer();
		// Callers pass equal offset and mode values (2,2 for add to queue, 1,1 for play next).
		// Null ids or a missing service end the call without feedback.
		long[] ids = MediaQuery.getSongIdsInFolder(activity, absoluteFilePath);
		if (ids != null && service != null) {
			try {
				service.enqueue(ids, enqueueMode, offset);
			} catch (RemoteException ignored) {
			}
		}
	}

	/**
	 * Moves currentPath to its canonical parent, for example "/a/b" becomes "/a". At a path with
	 * no parent, such as "/" or "", getParentFile returns null, the resulting exception is caught
	 * and currentPath is left unchanged.
	 */
	public void navigateUp() {
		try {
			File parent = new File(currentPath);
			currentPath = parent.getParentFile().getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentPath != null) {
			LoaderManager.getInstance(this).restartLoader(4, null, this);
		}
	}

	public void showFolders(List<NamedItem> foldersList) {
		// Every load result, empty or not, hides the progress indicator and shows the list again,
		// undoing onCreateLoader.
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		// Empty or null results clear the rows before showing the empty-folder text and return
		// before the final notify.
		if (foldersList == null || foldersList.isEmpty()) {
			if (adapter != null) {
				adapter.clearItems();
			}
			final TextView empty = rootView.findViewById(R.id.empty);
			empty.setText(activity.getString(R.string.empty_folder));
			empty.setVisibility(View.VISIBLE);
			return;
		} else {
			final TextView empty = rootView.findViewById(R.id.empty);
			empty.setVisibility(View.GONE);
			if (adapter == null) {
				Drawable d = ContextCompat.getDrawable(activity,
						R.drawable.icon_folderblue);
				d.setColorFilter(new PorterDuffColorFilter(
						ThemeSettings.getInstance().getAccentColor(),
						PorterDuff.Mode.MULTIPLY));
				adapter = new PlaylistAdapter2(activity, foldersList,
						this, d);
			} else {
				adapter.setItems(foldersList);
			}

			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(adapter);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void playFolder(String absoluteFilePath, String filter, int mode) {
		final IMusicService service = getMusicPlayer();
		long[] ids = MediaQuery.getSongIdsInFolder(activity, absoluteFilePath);
		// An empty folder gets a toast instead of a service call.
		if (ids == null || ids.length == 0) {
			ActivityLauncher.showToast(activity,
					activity.getResources().getString(R.string.no_audio_files_in_folder),
					Toast.LENGTH_LONG);
			return;
		}
		if (service != null) {
			try {
				service.enqueue(ids, mode, 0);
			} catch (RemoteException ignored) {
			}
		}
	}

	public void showFolderMenu(View v, final NamedItem namedItem, final int position) {
		final PopupMenu menu = new PopupMenu(activity, v);
		// A position of 0 marks a folder row and chooses folder_fragment_menu; any other value
		// chooses the second menu and is treated as a single-file row further down.
		if (namedItem.getPosition() == 0) {
			menu.inflate(R.menu.folder_fragment_menu);
		} else {
			menu.inflate(R.menu.folder_fragment_menu2);
		}
		if (!MenuUtils.showMenuSafely(activity, menu)) {
			return;
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(@NonNull final MenuItem item) {
				boolean handled = false;

				// For folder rows every click counts as handled, even for an unknown item id, and
				// an empty folder only shows a toast whichever item was picked.
				if (namedItem.getPosition() == 0) {
					handled = true;
					long[] ids = MediaQuery.getSongIdsInFolder(activity,
							namedItem.getDisplayName());
					if (ids == null || ids.length == 0) {
						ActivityLauncher.showResourceToastWithDuration(activity,
								R.string.no_audio_files_in_folder,
								Toast.LENGTH_LONG);
					} else {
						switch (item.getItemId()) {
							case R.id.play:
								playFolder(namedItem.getDisplayName(), null, 0);
								break;
							case R.id.shuffle_all:
								playFolder(namedItem.getDisplayName(), null, 3);
								break;
							case R.id.add_to_queue:
								queueFolder(namedItem.getDisplayName(), 2, 2);
								break;
							case R.id.add_to_playlist:
								PlaylistActions.addSongsToPlaylist(activity, ids);
								break;
							case R.id.play_next:
								queueFolder(namedItem.getDisplayName(), 1, 1);
								break;
							case R.id.exclude_folder: {
								AppSettings.getInstance2(activity);
								String path = namedItem.getDisplayName();
								Context context = activity;
								// Exclusions are stored as one growing string in the "ignore"
								// preferences.
								String excluded = context.getSharedPreferences("ignore", Context.MODE_PRIVATE)
										.getString("excluded", "");
								System.out.println(excluded);
								// Append the folder to the comma-separated exclusion list.
								String entry = path + "%,";
								System.out.println(entry);
								String updated = excluded.concat(entry);
								SharedPreferences.Editor editor = context
										.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
								editor.putString("excluded", updated);
								ActivityLauncher.showToast(context,
										context.getString(R.string.path_excluded, path), Toast.LENGTH_LONG);
								// The toast is shown before the commit, and the row is removed
								// from the adapter by its position without a reload.
								editor.commit();
								adapter.removeItem(position);
								activity.sendBroadcast(new Intent(".FOLDER_EXCLUDED"));
								break;
							}
							case R.id.set_as_initial: {
								AppSettings.getInstance2(activity);
								SharedPreferences.Editor editor = activity
										.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
								// Read by setupScrollBar as the starting folder the next time this view
								// is set up.
								editor.putString("initial_dir", namedItem.getDisplayName());
								editor.commit();
								break;
							}
						}
					}
				}

				if (handled) {
					return true;
				}
				// For file rows the display name must resolve to a positive song id; otherwise the
				// click is consumed with a not-an-audio-file toast.
				if (MediaQuery.getSongIdByPath(activity,
						namedItem.getDisplayName()) <= 0) {
					ActivityLauncher.showResourceToastWithDuration(activity,
							R.string.not_a_audio_file, Toast.LENGTH_LONG);
					return true;
				}

				switch (item.getItemId()) {
					case R.id.play:
						playFolder(namedItem.getDisplayName(), null, 0);
						return true;
					case R.id.shuffle_all:
						playFolder(namedItem.getDisplayName(), null, 3);
						return true;
					case R.id.add_to_queue:
						queueFolder(namedItem.getDisplayName(), 2, 2);
						return true;
					case R.id.add_to_playlist:
						final long[] ids = MediaQuery.getSongIdsInFolder(activity,
								namedItem.getDisplayName());
						if (ids == null || ids.length == 0) {
							ActivityLauncher.showResourceToastWithDuration(activity,
									R.string.not_a_audio_file, Toast.LENGTH_LONG);
						} else {
							PlaylistActions.addSongsToPlaylist(activity, ids);
						}
						return true;
					case R.id.play_next:
						queueFolder(namedItem.getDisplayName(), 1, 1);
						return true;
					default:
						return false;
				}

			}
		});
	}

	public void openFolder(View view, int position) {
		// Assumes a loaded adapter; the display name is sent as the folder path, the sort name as
		// the folder title and the group key as the count.
		final NamedItem namedItem = adapter.getItem(position);
		Intent intent = new Intent(activity, BrowseTrackActivity.class);
		intent.putExtra("folder_path", namedItem.getDisplayName());
		intent.putExtra("folder", namedItem.getSortName());
		intent.putExtra("count", namedItem.getGroupKey());
		// With CLEAR_TOP and SINGLE_TOP, an existing BrowseTrackActivity in the task is brought
		// forward with this intent instead of a new copy being stacked.
		activity.startActivity(
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	@Override
	protected void setupScrollBar() {
		activity = (AppCompatActivity) getActivity();
		setHasOptionsMenu(true);
		// The layout manager is set before the base setup and is always a vertical list here.
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		super.setupScrollBar();
		AppSettings.getInstance2(activity);
		currentPath = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE)
				.getString("initial_dir", AppSettings.externalStoragePath);
		progressBar = rootView.findViewById(R.id.linlaHeaderProgress);
		if (PermissionUtils.hasPermission(activity,
				PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE)) {
			// Without write-storage permission no folder load is started and the progress
			// indicator stays hidden.
			LoaderManager.getInstance(this).initLoader(4, null, this);
		}
		// "Main1.LIST_CHANGED" is registered, but FolderReceiver acts only on the refresh actions.
		IntentFilter mFilter = new IntentFilter("player.refresh");
		mFilter.addAction("MusicServiceus.music.marine.REFRESH");
		mFilter.addAction("Main1.LIST_CHANGED");
		activity.registerReceiver(receiver, mFilter);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<List<NamedItem>> loader,
			List<NamedItem> data) {
		showFolders(data);
	}

	@NonNull
	@Override
	public Loader<List<NamedItem>> onCreateLoader(int id, Bundle args) {
		// Hides the list behind the progress indicator until showFolders runs.
		progressBar.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		return new FolderLoader(activity, null);
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<NamedItem>> loader) {
		progressBar.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.clearItems();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs setup only when onCreateView could not, because getActivity was null there.
		if (activity == null) {
			setupScrollBar();
		}
	}

	@Override
	public void onClick(final View v) {
		navigateUp();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.view_as, menu);
		menu.findItem(R.id.action_search);
		if (menu.findItem(R.id.up) != null) {
			menu.findItem(R.id.up).setVisible(false);
		}
		onScrollBarReady();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		// Releases loader id 4 and unregisters while activity is still set; clearing activity
		// afterwards lets the next view run setupScrollBar again.
		LoaderManager.getInstance(this).destroyLoader(4);
		activity.unregisterReceiver(receiver);
		activity = null;
		Log.e("destroy", "called");
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		// Layout choices store "folder_layout" and rebuild the adapter; unrecognised items are
		// logged and passed to the base class.
		case R.id.up:
			navigateUp();
			return true;
		case R.id.menu_view_as_cards:
			AppSettings.getInstance2(activity).putInt(
					"folder_layout", 1);
			updateAdapter();
			return true;
		case R.id.menu_view_as_simple:
			AppSettings.getInstance2(activity).putInt(
					"folder_layout", 0);
			updateAdapter();
			return true;
		default:
			Log.e("BrowseActivity",
					"Menu item not recognized. FeatureId=" + item.getItemId());
		}
		return super.onOptionsItemSelected(item);
	}

	private class FolderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BrowseActivity",
					"AudioPlayerBroadCastReceiver.onReceive action="
							+ intent.getAction());
			// A service refresh makes the loader-manager call for id 4 that navigateUp also makes.
			if ("MusicServiceus.music.marine.REFRESH"
					.equals(intent.getAction())) {
				LoaderManager.getInstance(QueueFragment.this).restartLoader(4, null,
						QueueFragment.this);
			} else if ("player.refresh".equals(intent
					.getAction())) {
				// On a player refresh the tinted icon is rebuilt from the current theme colour and
				// pushed to the adapter, then the scroll bar is recoloured.
				Drawable d = ContextCompat.getDrawable(activity,
						R.drawable.icon_folderblue);
				d.setColorFilter(new PorterDuffColorFilter(
						ThemeSettings.getInstance().getAccentColor(),
						PorterDuff.Mode.MULTIPLY));
				if (adapter != null) {
					adapter.updateArtwork(activity, d);
				}
				applyScrollBarColors();
			}
		}
	}
}
