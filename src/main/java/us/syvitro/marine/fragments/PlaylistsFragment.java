/*
 * Shows the library list (headers, shortcut strings and playlists) in a RecyclerView fed by a
 * LibraryLoader under loader id 597, and keeps it current through broadcasts. onCreateView
 * inflates the layout and calls setupScrollBar, which registers RefreshReceiver and the
 * scroll-pause listener. onViewCreated starts the loader, and onLoadFinished hands the rows to
 * showItems. The receiver restarts the loader when playlist data changes. Row clicks either
 * replace the screen with a library pager or open a track activity, and overflow menus enqueue a
 * playlist's song ids on the music service; onDestroyView reverses the setup by destroying the
 * loader, unregistering the receiver and dropping the adapter.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.prompt.ActivityLauncher;
import app.holder.ClickableViewHolder;
import app.model.Playlist;
import app.core.listener.ScrollPauseListener;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionConstants;
import app.media.PermissionUtils;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.marine.adapter.PlaylistAdapter;
import us.syvitro.marine.helpers.PlaylistActions;
import us.syvitro.marine.loader.LibraryLoader;
import us.syvitro.marine.model.HeaderItem;
import us.syvitro.marine.service.IMusicService;

public class PlaylistsFragment extends BaseListFragment
        implements ClickableViewHolder.ItemActionListener, LoaderManager.LoaderCallbacks<List<Object>>,
        ScrollPauseListener {
    private PlaylistAdapter adapter;
    /**
     * setupScrollBar replaces this instance before registering, so the receiver unregistered in
     * onDestroyView is the one last registered.
     */
    private BroadcastReceiver receiver = new RefreshReceiver();

    /**
     * Both candidate pages carry the same "pos" value, so whichever one pickRandom returns opens
     * on the same tab.
     */
    private LibraryPagerFragment createCombinedPage(int pos) {
        Fragment pageOne = new LibraryPageFragment();
        Bundle pageOneArgs = new Bundle();
        pageOneArgs.putInt(
                "pos", pos
        );
        pageOne.setArguments(pageOneArgs);

        Fragment pageTwo = new LibraryPageFragment();
        Bundle pageTwoArgs = new Bundle();
        pageTwoArgs.putInt(
                "pos", pos
        );
        pageTwo.setArguments(pageTwoArgs);

        return (LibraryPagerFragment) ActivityLauncher.pickRandom(pageOne, pageTwo);
    }

    private void showPlaylistMenu(View v, final Playlist playlist) {
        final PopupMenu menu = new PopupMenu(activity, v);
        // Negative ids mark playlists that get a second menu layout; onItemClick also sends them
        // to BrowseTrackActivity.
        if (playlist.getPlaylistId() < 0) {
            menu.inflate(R.menu.playlist_fragment_menu2);
        } else {
            menu.inflate(R.menu.playlist_fragment_menu);
        }

        // If the menu could not be shown, no click listener is attached at all.
        if (!MenuUtils.showMenuSafely(activity, menu)) {
            return;
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Play passes action 0 and shuffle passes 3, both at position 0; play next passes
                // 1,1 and add to queue passes 2,2 as action and position.
                switch (item.getItemId()) {
                    case R.id.play:
                        playPlaylist(PlaylistsFragment.this, playlist, 0);
                        return true;
                    case R.id.delete_playlist_name:
                        MenuUtils.showDialogSafely(activity, PlaylistActions.deletePlaylistDialog(activity, playlist.getPlaylistId(), playlist.getName(), null));
                        return true;
                    case R.id.add_to_playlist:
                        addToPlaylist(PlaylistsFragment.this, playlist);
                        return true;
                    case R.id.play_next:
                        queuePlaylist(PlaylistsFragment.this, playlist, 1, 1);
                        return true;
                    case R.id.add_to_queue:
                        queuePlaylist(PlaylistsFragment.this, playlist, 2, 2);
                        return true;
                    case R.id.rename_playlist:
                        MenuUtils.showDialogSafely(activity, PlaylistActions.renamePlaylistDialog(activity, playlist.getPlaylistId(), playlist.getName()));
                        return true;
                    case R.id.shuffle_all:
                        playPlaylist(PlaylistsFragment.this, playlist, 3);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Looks up the playlist's song ids and enqueues them at position 0. A null id array or a
     * missing service does nothing, and a RemoteException is only logged, so the user sees no
     * error.
     */
    static void playPlaylist(
            PlaylistsFragment fragment,
            Playlist playlist, int action) {
        long[] ids = MediaQuery.getSongIdsByPlaylistId(
                fragment.activity, playlist.getPlaylistId()
        );
        if (ids != null) {
            IMusicService service = fragment.getMusicPlayer();
            if (service != null) {
                try {
                    service.enqueue(
                            ids, action, 0
                    );
                } catch (RemoteException err) {
                    Log.e("A", "Could not play playlist " + playlist.getName(), err);
                }
            }
        }
    }

    /**
     * Same lookup and guards as playPlaylist, but the caller picks the queue position as well as
     * the action.
     */
    static void queuePlaylist(
            PlaylistsFragment fragment,
            Playlist playlist, int action, int position) {
        long[] ids = MediaQuery.getSongIdsByPlaylistId(
                fragment.activity, playlist.getPlaylistId()
        );
        if (ids != null) {
            IMusicService service = fragment.getMusicPlayer();
            if (service != null) {
                try {
                    service.enqueue(ids, action, position);
                } catch (RemoteException remoteException) {
                    Log.e("A", "Could not queue playlist " + playlist.getName(), remoteException);
                }
            }
        }
    }

    /**
     * Uses getSongIdsByPlaylist rather than the getSongIdsByPlaylistId lookup used above, and
     * passes the result on to the add dialog without a null check.
     */
    static void addToPlaylist(
            PlaylistsFragment fragment,
            Playlist playlist) {
        PlaylistActions.addSongsToPlaylist(
                fragment.activity, MediaQuery.getSongIdsByPlaylist(
                        fragment.activity,
                        playlist.getPlaylistId()
                )
        );
    }

    /**
     * restartLoader drops the current load and starts a new one, so the fresh rows arrive through
     * onLoadFinished and showItems; it also starts the loader if onViewCreated never did.
     */
    static void reloadPlaylists(PlaylistsFragment fragment) {
        // 597 is the id of this fragment's library loader
        LoaderManager.getInstance(fragment).restartLoader(
                597, null, fragment
        );
    }

    /**
     * A null or empty list clears the existing adapter but keeps it for reuse. The first non-empty
     * list creates and attaches the adapter, and later lists replace its items and rebind every
     * row.
     */
    public void showItems(List<Object> items) {
        if (items == null || items.size() == 0) {
            if (adapter != null) {
                adapter.clear();
            }
            return;
        }
        if (adapter == null) {
            adapter = new PlaylistAdapter(activity, items, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes the adapter's current items, so the list from the last showItems call
        // decides which row was clicked.
        Object object = adapter.items.get(position);
        if (object instanceof HeaderItem) {
            HeaderItem headerItem = (HeaderItem) object;
            // Header rows are matched by their literal English titles; "All Songs" opens the pager
            // with pos 0, "Folders" with pos 6, and any other title does nothing.
            switch (headerItem.getTitle()) {
                case "All Songs":
                    ActivityLauncher.replaceFragment(
                            activity, createCombinedPage(0)
                    );
                    closeDrawer();
                    break;
                case "Folders":
                    ActivityLauncher.replaceFragment(
                            activity, createCombinedPage(6)
                    );
                    closeDrawer();
                    break;
            }
        } else if (object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            Intent i;

            // Both branches send the same three extras and differ only in the target activity.
            if (playlist.getPlaylistId() >= 0) {
                i = new Intent(activity, PlaylistTrackActivity.class);
            } else {
                i = new Intent(activity, BrowseTrackActivity.class);
            }

            i.putExtra("playlist_id", playlist.getPlaylistId());
            i.putExtra("playlist", playlist.getName());
            i.putExtra("no_of_songs", playlist.getCount());
            // If no activity can handle the intent, the no_app_found string is used instead of the
            // launch failing.
            ActivityLauncher.startActivitySafely(activity, i, R.string.no_app_found);
        } else if (object instanceof String) {
            String item = (String) object;
            switch (item) {
                case "All Music":
                    // These pages get no arguments, so the pager's getInitialTab falls back to its
                    // default tab.
                    ActivityLauncher.replaceFragment(
                            activity,
                            (LibraryPagerFragment) ActivityLauncher.pickRandom(
                                    new LibraryPageFragment(), new LibraryPageFragment()
                            )
                    );

                    closeDrawer();
                    break;
                case "PlayList":
                    ActivityLauncher.replaceFragment(
                            activity, createCombinedPage(4)
                    );
                    closeDrawer();
                    break;
            }
        }
    }

    @Override
    public void resume() {
        if (adapter == null) {
            return;
        } else {
            adapter.setImagesEnabled(true);
        }
    }

    @Override
    public void pause() {
        if (adapter == null) {
            return;
        } else {
            adapter.setImagesEnabled(false);
        }
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onItemAction(View v, int position) {
        // The clicked view's id picks the behaviour. The more button on a string row repeats the
        // navigation of onItemClick, and the option button shows the options dialog for string
        // rows or the popup menu for playlists; header rows are ignored here.
        Object object = adapter.items.get(position);
        if (v.getId() == R.id.more_button) {
            if (object instanceof String) {
                String item = (String) object;
                switch (item) {
                    case "All Music":
                        ActivityLauncher.replaceFragment(
                                activity,
                                (LibraryPagerFragment) ActivityLauncher.pickRandom(
                                        new LibraryPageFragment(), new LibraryPageFragment()
                                )
                        );
                        closeDrawer();
                        break;
                    case "PlayList":
                        ActivityLauncher.replaceFragment(
                                activity, createCombinedPage(4)
                        );
                        closeDrawer();
                        break;
                }
            }
        } else if (v.getId() == R.id.optionbutton) {
            if (object instanceof String) {
                MenuUtils.showDialogSafely(activity, PlaylistActions.createOptionsDialog(activity));
            } else if (object instanceof Playlist) {
                showPlaylistMenu(v, (Playlist) object);
            }
        }
    }

    /**
     * Empty hook that runs after each navigation so a subclass can close its drawer.
     */
    protected void closeDrawer() {}

    @Override
    protected void setupScrollBar() {
        // Besides the list setup, this assigns the activity, sets the title, enables the options
        // menu and registers the receiver. onCreateView calls it only when getActivity() is
        // non-null.
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.library);
        setHasOptionsMenu(true);

        // Each registration here must be matched by the unregisterReceiver call in onDestroyView,
        // or the receiver stays tied to the activity after the view is gone.
        receiver = new RefreshReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction(
                "MusicServiceus.music.marine.META_CHANGED_RECENT"
        );
        f.addAction("Main1.UPDATE_PLAYLIST_INTENT");
        f.addAction("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        f.addAction("MusicServiceus.music.marine.REFRESH");
        f.addAction("player.refresh");
        f.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(receiver, f);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        attachScrollPause(recyclerView, activity, this);
    }

    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {

    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
        showItems(data);
    }

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        // id and args are ignored; every loader this fragment requests is a LibraryLoader.
        return new LibraryLoader(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The up item comes from a menu inflated elsewhere and is hidden only when it is present.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_recyclerview_new_main,
                container, false
        );

        // The background follows the dark-theme setting, black or white.
        rootView.setBackgroundColor(
                ContextCompat.getColor(
                        rootView.getContext(),
                        ThemeSettings.getInstance().darkTheme ? R.color.material_black : R.color.md_white_1000
                )
        );

        // init the list view and associated variables
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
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
        // Destroying the loader first stops any later result from reaching showItems after the
        // view is gone.
        LoaderManager.getInstance(this).destroyLoader(597);

        activity.unregisterReceiver(receiver);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without write-storage permission no initial load starts and the list stays empty, unless
        // a broadcast later triggers reloadPlaylists.
        if (
                PermissionUtils.hasPermission(
                        activity,
                        PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE
                )
        ) {
            LoaderManager.getInstance(this).initLoader(
                    597, null, this
            );
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            // id defaults to -1 and is used only in the log line below.
            long id = intent.getLongExtra("id", -1);

            // An intent without an action is ignored before any branch is checked.
            if (action == null) {
                return;
            }
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            // Four of the handled actions reload the list from the loader, while "player.refresh"
            // only rebinds the rows already shown.
            if ("Main1.UPDATE_PLAYLIST_INTENT".equals(action)) {
                reloadPlaylists(PlaylistsFragment.this);

            } else if ("MusicServiceus.music.marine.META_CHANGED_RECENT"
                    .equals(action)) {
                reloadPlaylists(PlaylistsFragment.this);
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT".equals(action)) {
                reloadPlaylists(PlaylistsFragment.this);

            } else if ("player.refresh".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("MusicServiceus.music.marine.REFRESH".equals(action)) {
                reloadPlaylists(PlaylistsFragment.this);
            }
        }
    }
}
