/*
 * Shows a list of Artist items in a RecyclerView and acts on them. An ArtistLoader runs under
 * loader id 0x02 and hands its result to onLoadFinished, which passes it to showArtists to create
 * or refill the ArtistAdapter. A tap opens BrowseAlbumActivity, unless a selection action mode is
 * active, in which case the tap toggles the item. A long press starts that mode, and its actions
 * call the static helpers, which turn artists into song id arrays for the music service, the
 * delete helper or the playlist helpers. Options menu choices write AppSettings preferences and
 * then either rebuild the adapter and layout manager or restart the loader. A broadcast receiver
 * is registered in setupScrollBar and unregistered in onDestroyView, and the non-null activity field marks
 * that setupScrollBar has already run.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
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

import app.prompt.ActivityLauncher;
import app.core.listener.ScrollPauseListener;
import app.core.listener.ItemClickListener2;
import app.core.loader.ArtistLoader;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionConstants;
import app.media.PermissionUtils;
import app.model.Artist;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.adapter.ArtistAdapter;
import us.syvitro.marine.adapter.SpaceItemDecoration;
import us.syvitro.marine.equalizer.SelectionActionModeCallback;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;

/**
 * The fragment passes itself to ArtistAdapter twice, as both click listener interfaces, so every
 * tap and long press on an item comes back to onItemClick or onItemLongClick.
 */
public class AlbumsFragment extends BaseListFragment implements ItemClickListener2, LoaderManager.LoaderCallbacks<List<Artist>>, ScrollPauseListener {
    /**
     * Stays null until the first non-empty load or a resetAdapter call; the static helpers and the
     * receiver read it directly, so each of them checks for null except addSelectedToPlaylist.
     */
    private ArtistAdapter adapter;
    /**
     * One receiver per fragment instance; it is registered each time setupScrollBar runs and unregistered
     * in onDestroyView, so those two calls must stay paired.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Non-null exactly while the selection mode exists; onItemClick uses it to choose between
     * toggling a selection and opening the artist's albums.
     */
    private SelectionActionModeCallback actionMode;

    /**
     * With no adapter nothing happens, and with zero selected items a long toast is shown instead.
     * Otherwise song ids are gathered through MediaQuery.getSongIdsByArtists from
     * adapter.getArtists() and enqueued with the caller's position and action values.
     */
    static void queueSelectedArtists(AlbumsFragment fragment, int position, int action) {
        ArtistAdapter adapter = fragment.adapter;
        if (adapter == null) {
            return;
        }
        if (adapter.getSelectedCount() == 0) {
            ActivityLauncher.showResourceToastWithDuration(fragment.activity, R.string
                    .select_one_artist, Toast.LENGTH_LONG);
        } else {
            long[] list = MediaQuery.getSongIdsByArtists(fragment.activity, fragment.adapter.getArtists());
            IMusicService service = fragment.getMusicPlayer();
            // When getMusicPlayer returns null the request is dropped without any message, and a
            // RemoteException is swallowed, so the user gets no feedback in either case.
            if (service != null) {
                try {
                    service.enqueue(list, action, position);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /**
     * Uses the same guards as queueSelectedArtists, but the gathered ids go to
     * PlaybackUtils.deleteTracks together with the current music player reference.
     */
    static void deleteSelectedArtists(AlbumsFragment fragment) {
        final ArtistAdapter adapter = fragment.adapter;
        if (adapter == null) {
            return;
        }
        if (adapter.getSelectedCount() == 0) {
            ActivityLauncher.showResourceToastWithDuration(fragment.activity, R.string
                    .select_one_artist, Toast.LENGTH_LONG);
        } else {
            long[] list = MediaQuery.getSongIdsByArtists(fragment.activity, fragment.adapter.getArtists());
            PlaybackUtils.deleteTracks(fragment.getMusicPlayer(), fragment.activity, list);
        }
    }

    /**
     * Unlike the two helpers above, this one has no adapter or selection-count check. It is only
     * reached from the action mode, which exists only after a long press on an adapter item.
     */
    static void addSelectedToPlaylist(AlbumsFragment fragment) {
        PlaylistActions.addSongsToPlaylist(fragment.activity, MediaQuery.getSongIdsByArtists(fragment.activity, fragment.adapter.getArtists()));
    }

    /**
     * Asks for confirmation with the artist's name. The songs are deleted only when the returned
     * button value's ordinal is 0, and the success toast follows as soon as deleteTracks returns.
     */
    private void confirmDeleteArtist(final Artist item) {
        MenuUtils.showDeleteConfirm(activity, item.getName(), new MenuUtils.DialogCallback() {
            @Override
            public void onDialogAction(MaterialDialog dialog, DialogAction which) {
                if (which.ordinal() == 0) {
                    long[] songs = MediaQuery.getSongIdsByArtist(activity, item.getArtistId());
                    PlaybackUtils.deleteTracks(getMusicPlayer(), activity, songs);
                    ActivityLauncher.showToast(activity, activity.getString(R.string.delete_tracks_success,
                            item.getName()), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Applies the current layout preference first, then builds a fresh adapter instance so that
     * item views are inflated again under the new settings. The existing artist list is carried
     * over, so no reload is needed.
     */
    private void resetAdapter() {
        configureLayoutManager();
        ArtistAdapter artistAdapter = adapter;
        if (artistAdapter == null) {
            adapter = new ArtistAdapter(activity, new ArrayList<Artist>(), this, this);
            // The old adapter is detached before the new one is attached, so the RecyclerView
            // never holds both at once.
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        } else {
            List<Artist> artists = artistAdapter.getArtists();
            adapter = new ArtistAdapter(activity, artists, this, this);
            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Discards the previous result and builds a new loader through onCreateLoader, so a changed
     * sort or artist-mode preference takes effect on the next delivery.
     */
    private void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0x02, null, this);
    }

    /**
     * Picks one of three layout managers in order: if isListView is true it uses a linear list,
     * if isTabEnabled is true it uses a GridLayoutManager, and otherwise it uses a vertical
     * StaggeredGridLayoutManager. Both grid forms take their span count from the "artist_count"
     * preference.
     */
    private void configureLayoutManager() {

        if (AppSettings.getInstance2(activity).isListView("artist_layout")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else if (AppSettings.getInstance2(activity).isTabEnabled("artist_layout")) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity,
                    AppSettings.getInstance2(activity).getColumnCount(activity, "artist_count")));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(AppSettings.
                    getInstance2(activity).getColumnCount(activity, "artist_count"), StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * Enqueues every song of one artist, always from position 0. The popup menu passes action 0
     * for play and action 3 for shuffle_all.
     */
    static void playArtist(final AlbumsFragment fragment, Artist artist, int action) {
        long[] songIds = MediaQuery.getSongIdsByArtistId(fragment.activity, artist.getArtistId());
        IMusicService musicService = fragment.getMusicPlayer();
        if (musicService != null) {
            try {
                musicService.enqueue(songIds, action, 0);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Same as playArtist but with the caller's action value. The popup passes 2, 2 for
     * add_to_queue and 1, 1 for play_next.
     */
    static void queueArtist(AlbumsFragment fragment, Artist artist, int position, int action) {
        long[] list = MediaQuery.getSongIdsByArtistId(fragment.activity, artist.getArtistId());
        IMusicService service = fragment.getMusicPlayer();
        if (service != null) {
            try {
                service.enqueue(list, action, position);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Ends the mode if one is present; the resulting onDestroyActionMode callback then clears the
     * selection and resets the field.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finishActionMode();
        }
    }

    /**
     * On a null or empty list it shows the empty-music text and clears the adapter's items, and it
     * returns without touching the RecyclerView's adapter.
     */
    public void showArtists(List list) {
        if (list == null || list.isEmpty()) {
            TextView emptyView = rootView.findViewById(R.id.empty);
            emptyView.setText(activity.getString(R.string.empty_music));
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clearArtists();
            }
            return;
        }
        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        // The first non-empty load creates the adapter; later loads only swap its list, so any
        // selection state kept in the adapter object survives.
        if (adapter == null) {
            adapter = new ArtistAdapter(activity, list, this, this);
        } else {
            adapter.setArtists(list);
        }
        // The adapter is attached only when none is attached yet, which avoids replacing one that
        // resetAdapter has already installed.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        // Forces a full rebind, because setArtists may replace the whole list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the per-artist popup. If showMenuSafely reports failure, the method returns before
     * any click listener is attached.
     */
    public void showArtistMenu(View v, final Artist artist, final int position) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.inflate(R.menu.artist_fragment_menu);
        if (!MenuUtils.showMenuSafely(activity, popup)) {
            return;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_to_playlist:
                        PlaylistActions.addArtistToPlaylist(activity, artist.getArtistId());
                        return true;
                    case R.id.add_to_queue:
                        queueArtist(AlbumsFragment.this, artist, 2, 2);
                        return true;
                    case R.id.delete:
                        confirmDeleteArtist(artist);
                        return true;
                    case R.id.play:
                        playArtist(AlbumsFragment.this, artist, 0);
                        return true;
                    case R.id.play_next:
                        queueArtist(AlbumsFragment.this, artist, 1, 1);
                        return true;
                    case R.id.shuffle_all:
                        playArtist(AlbumsFragment.this, artist, 3);
                        return true;
                    case R.string.share:
                        return true;
                    default:
                        // An unknown id is logged, and returning false leaves the click
                        // unconsumed.
                        Log.e("BrowseArtists", "Unknown menu item pressed");
                        return false;
                }
            }
        });

    }

    @Override
    public void onItemClick(View v, int position) {
        // While the mode is active, a tap flips the item's selected flag and pushes the new count
        // to the mode title. For example, with two items selected, tapping one of them updates the
        // title to 1.
        if (actionMode != null) {
            Artist artist = adapter.getArtist(position);
            artist.setSelected(!artist.isSelected());
            adapter.notifyItemChanged(position);
            actionMode.updateSelection(activity, adapter.getSelectedCount());
        } else {
            // Passes the artist id, the artist name and the list position as extras.
            // startActivitySafely is given the no_app_found message to show if the launch fails.
            Intent intent = new Intent(activity, BrowseAlbumActivity.class);
            intent.putExtra("artist_id", adapter.getArtist(position).getArtistId());
            intent.putExtra("artist", adapter.getArtist(position).getName());
            intent.putExtra("position", position);
            ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        // A long press always selects the item and never toggles it, so a long press on an item
        // that is already selected leaves it selected.
        Artist artist = adapter.getArtist(position);
        artist.setSelected(true);
        adapter.notifyItemChanged(position);
        // The callback is created only once per mode, so repeated long presses reuse the same mode
        // and just update the count.
        if (actionMode == null) {
            actionMode = new SelectionActionModeCallback(new SelectionActionModeCallback
                    .SelectionListener() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.string.add_to_blacklist:
                            return true;
                        case R.string.add_to_playlist:
                            addSelectedToPlaylist(AlbumsFragment.this);
                            finishActionMode();
                            return true;
                        case R.string.add_to_queue:
                            queueSelectedArtists(AlbumsFragment.this, 2,
                                    2);
                            finishActionMode();
                            return true;
                        case R.string.delete:
                            deleteSelectedArtists(AlbumsFragment.this);
                            finishActionMode();
                            return true;
                        case R.string.play_next:
                            queueSelectedArtists(AlbumsFragment.this, 1,
                                    1);
                            finishActionMode();
                            return true;
                        // Select all keeps the mode open and reports getItemCount as the count,
                        // relying on selectAll having marked every item.
                        case R.string.select_all:
                            adapter.selectAll();
                            if (actionMode != null) {
                                actionMode.updateSelection(activity, adapter.getItemCount());
                            }
                            return true;
                    }
                    // Returning false for an unhandled id lets the mode treat the click as not
                    // consumed.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                    actionMode = null;
                }
            });
        }
        actionMode.startOrUpdateActionMode(activity, adapter.getSelectedCount());

    }

    /**
     * Pauses the adapter's artwork loading while the list scrolls; with no adapter yet, the call is ignored.
     */
    @Override
    public void pause() {
        ArtistAdapter artistAdapter = adapter;
        if (artistAdapter != null) {
            artistAdapter.pauseImageLoading();
        }
    }

    /**
     * Resumes the adapter's artwork loading, again only when an adapter exists.
     */
    @Override
    public void resume() {
        ArtistAdapter artistAdapter = adapter;
        if (artistAdapter != null) {
            artistAdapter.resumeImageLoading();
        }
    }

    /**
     * Stores the activity, which also marks the fragment as set up. It starts the loader only when
     * write-storage permission is granted; without it, nothing loads until a menu action or
     * broadcast restarts the loader.
     */
    @Override
    protected void setupScrollBar() {
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
                if (PermissionUtils.hasPermission(activity, PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE)) {
                    LoaderManager.getInstance(this).initLoader(0x02, null, this);
                }
        // The layout manager is set before the base setupScrollBar runs and before decorations and fast
        // scroll are added to the RecyclerView.
        configureLayoutManager();
        super.setupScrollBar();
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));
        attachScrollPause(recyclerView, activity, this);
        // Listens for four actions; RefreshReceiver decides how to react to each one.
        IntentFilter f = new IntentFilter("player.refresh");
        f.addAction("MusicServiceus.music.marine.REFRESH");
        f.addAction("refresh_artist");
        f.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(refreshReceiver, f);
    }


    /**
     * Each delivered result, including an empty one, goes through showArtists so that the empty
     * view stays in step with the data.
     */
    @Override
    public void onLoadFinished(Loader<List<Artist>> loader, List<Artist> data) {
        showArtists(data);
    }

    @Override
    public Loader<List<Artist>> onCreateLoader(int id, Bundle args) {
        return new ArtistLoader(activity);
    }

    /**
     * Clears the list so the adapter holds no items from a loader that has been reset.
     */
    @Override
    public void onLoaderReset(Loader<List<Artist>> loader) {
        if (adapter != null) {
            adapter.clearArtists();
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            setupScrollBar();
        }
    }

    /**
     * Four menu resources are combined into one menu, and the "up" item is hidden only if one of
     * those resources defines it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.artist_sort_by, menu);
        inflater.inflate(R.menu.views_as1, menu);
        inflater.inflate(R.menu.artist_view_mode, menu);
        inflater.inflate(R.menu.no_of_columns, menu);

        menu.findItem(R.id.action_search);
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
        onScrollBarReady();
    }

    /**
     * Inflates the list layout and looks up the RecyclerView before setupScrollBar, since setupScrollBar uses
     * recyclerView and rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.songslist);
        if (getActivity() != null) {
            setupScrollBar();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tears down in the reverse order of setupScrollBar. The loader is destroyed and the receiver is
     * unregistered while activity is still set, and only then is activity nulled, so the next
     * onCreateView runs setupScrollBar again.
     */
    @Override
    public void onDestroyView() {
        LoaderManager.getInstance(this).destroyLoader(0x02);
        activity.unregisterReceiver(refreshReceiver);
        activity = null;
        super.onDestroyView();
    }


    /**
     * Layout and column choices store an int and call resetAdapter without reloading the data. For
     * example, menu_four_columns stores 4 under "artist_count", so a grid layout then gets 4
     * spans. Sort and artist-mode choices store a preference and restart the loader instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_five_columns:
                AppSettings.getInstance2(activity).putInt("artist_count", 5);
                resetAdapter();
                return true;
            case R.id.menu_four_columns:
                AppSettings.getInstance2(activity).putInt("artist_count", 4);
                resetAdapter();
                return true;
            case R.id.menu_seven_columns:
                AppSettings.getInstance2(activity).putInt("artist_count", 7);
                resetAdapter();
                return true;
            case R.id.menu_six_columns:
                AppSettings.getInstance2(activity).putInt("artist_count", 6);
                resetAdapter();
                return true;
            case R.id.menu_sort_by_az:
                AppSettings.getInstance2(activity).putString("artist_sort_order", "artist_key");
                restartLoader();
                return true;
            case R.id.menu_sort_by_number_of_albums:
                AppSettings.getInstance2(activity).putString("artist_sort_order", "number_of_albums DESC");
                restartLoader();
                return true;
            case R.id.menu_sort_by_number_of_songs:
                AppSettings.getInstance2(activity).putString("artist_sort_order", "number_of_tracks DESC");
                restartLoader();
                return true;
            case R.id.menu_sort_by_za:
                AppSettings.getInstance2(activity).putString("artist_sort_order", "artist_key DESC");
                restartLoader();
                return true;
            case R.id.menu_three_columns:
                AppSettings.getInstance2(activity).putInt("artist_count", 3);
                resetAdapter();
                return true;
            case R.id.menu_two_columns:
                AppSettings.getInstance2(activity).putInt("artist_count", 2);
                resetAdapter();
                return true;
            case R.id.menu_view_as_album_artist:
                AppSettings.getInstance2(activity).putBoolean("album_artist", true);
                restartLoader();
                return true;
            case R.id.menu_view_as_artist:
                AppSettings.getInstance2(activity).putBoolean("album_artist", false);
                restartLoader();
                return true;
            case R.id.menu_view_as_grid:
                AppSettings.getInstance2(activity).putInt("artist_layout", 1);
                resetAdapter();
                return true;
            case R.id.menu_view_as_grid_cards:
                AppSettings.getInstance2(activity).putInt("artist_layout", 3);
                resetAdapter();
                return true;
            case R.id.menu_view_as_grid_palette:
                AppSettings.getInstance2(activity).putInt("artist_layout", 2);
                resetAdapter();
                return true;
            case R.id.menu_view_as_simple:
                AppSettings.getInstance2(activity).putInt("artist_layout", 0);
                resetAdapter();
                return true;
            case R.id.menu_view_as_stag_grid_cards:
                AppSettings.getInstance2(activity).putInt("artist_layout", 5);
                resetAdapter();
                return true;
            case R.id.menu_view_as_stag_grid_palette:
                AppSettings.getInstance2(activity).putInt("artist_layout", 4);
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
     * The two refresh actions are matched case-sensitively and restart the loader.
     * "player.refresh" and "Main1.LIST_CHANGED" are matched ignoring case: the first refreshes the
     * playing state and the now-playing display, and the second rebuilds fast scroll on the
     * current list.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("MusicServiceus.music.marine.REFRESH".equals(action) || "refresh_artist".equals(action)) {
                LoaderManager.getInstance(AlbumsFragment.this).restartLoader(0x02, null, AlbumsFragment.this);
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.refreshSettings(context);
                }
                applyScrollBarColors();
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                attachScrollPause(recyclerView, activity, AlbumsFragment.this);
            }
        }
    }
}
