/*
 * Loads a list of songs, shows them in a RecyclerView through a PlayQueueAdapter, and passes
 * playback and library actions to the music service or the hosting PlayQueueActivity. One-time
 * setup runs in setupScrollBar, called from onCreateView or, if that found no activity, from
 * onActivityCreated; it starts loader 7 and registers a broadcast receiver, both undone in
 * onDestroyView. Loader results go through onLoadFinished into showSongs. A long press sets a
 * row's selected flag and opens a selection action mode whose items run the static helpers, while
 * a plain tap plays from that row. Broadcasts reload the list, refresh playback state, or redraw
 * the previous and current song rows.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.core.listener.ItemActionListener;
import app.core.listener.ScrollPauseListener;
import app.core.loader.SongLoader;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.model.Song;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.PlayQueueAdapter;
import us.syvitro.marine.equalizer.SelectionActionModeCallback;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;

/**
 * Shows a loader-backed list of songs with a per-song popup menu and
 * multi-selection actions.
 */

public class FoldersFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks,
        ItemActionListener, ScrollPauseListener {


    /**
     * Stays null until the first non-empty result or a layout switch creates it, so most callers
     * check for null; showSongs reuses one instance across reloads, setupAdapter replaces it.
     */
    private PlayQueueAdapter songAdapter;

    /**
     * Non-null while the selection action mode is open; onItemClick uses this to choose between
     * toggling a row and playing it, and onDestroyActionMode sets it back to null.
     */
    private SelectionActionModeCallback actionMode;


    /**
     * A single instance, so the registration in setupScrollBar and the unregistration in
     * onDestroyView refer to the same receiver.
     */
    private PlaybackReceiver receiver = new PlaybackReceiver();

    /**
     * Overridden to do the fragment's one-time setup as well as the scroll bar; recyclerView must
     * already be inflated. Setting the activity field here is what onActivityCreated checks to
     * avoid running setup twice.
     */
    @Override
    protected void setupScrollBar() {

        activity = (AppCompatActivity) getActivity();

        // Loader id 7 is shared with restartLoader and onDestroyView; initLoader reuses an
        // existing loader with this id rather than starting a new query.
        LoaderManager.getInstance(FoldersFragment.this).initLoader(7, null,
                FoldersFragment.this);


        // We have a menu item to show in action bar.
        setHasOptionsMenu(true);

        // The layout manager is set before the base setup and attachScrollPause work on
        // recyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        super.setupScrollBar();

        attachScrollPause(recyclerView, activity, this);


        // Every action PlaybackReceiver branches on must be listed here, or the receiver never
        // gets it.
        IntentFilter filter = new IntentFilter("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        filter.addAction("MusicServiceus.music.marine.REFRESH");
        filter.addAction("player.refresh");
        filter.addAction("MusicServiceus.music.marine.META_CHANGED");
        filter.addAction("MusicServiceus.music.marine.META_CHANGED_RECENT");
        filter.addAction("Main1.LIST_CHANGED");

        // Registered on the activity, which is why onDestroyView must unregister before it clears
        // the activity field.
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Fallback for when onCreateView had no activity yet; a non-null activity means setup already
     * ran.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity == null)
            setupScrollBar();

    }

    /**
     * Ignores id and args; the same SongLoader query serves both the first load and every restart.
     */
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new SongLoader(activity, 0);

    }

    /**
     * A null or empty result shows the empty message and clears the adapter but leaves it
     * attached; otherwise it hides the message, creates or refills the adapter, attaches it once
     * and redraws everything. For example, the first load of 20 songs creates the adapter, and a
     * later reload calls setSongs on that same instance.
     */
    public void showSongs(List songs) {
        // Check for null
        if (songs == null || songs.isEmpty()) {

            TextView emptyView = ((TextView) rootView.findViewById(R.id.empty));
            emptyView.setText(activity.getString(R
                    .string.empty_recent));
            emptyView.setVisibility(View.VISIBLE);


            // Clearing keeps rows from an earlier load from showing beneath the empty message.
            if (songAdapter != null)
                songAdapter.clear();

            return;

        } else {
            ((TextView) rootView.findViewById(R.id.empty))
                    .setVisibility(View.GONE);
        }

        if (songAdapter == null) {
            songAdapter = new PlayQueueAdapter(activity, songs, getMusicPlayer(), this);

        } else {
            songAdapter.setSongs(songs);
        }


        // Attached only when the view has none, so later reloads just change the data of the
        // adapter already in place.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(songAdapter);
        }

        // A full refresh, because a reload may change both the length and the order of the list.
        songAdapter.notifyDataSetChanged();


    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The loader built in onCreateLoader yields a List of Song, so the raw result is cast back
        // to List.
        showSongs((List) o);

    }

    /**
     * Drops the rows when the loader's data goes away, so the adapter holds nothing the loader no
     * longer backs.
     */
    @Override
    public void onLoaderReset(Loader loader) {

        // Clear the adapter's data

        if (songAdapter != null) {
            songAdapter.clear();

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.view_as, menu);


        menu.findItem(R.id.action_search);

        // Hidden only if the inflated menu contains an up item.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }


        onScrollBarReady();

    }

    /**
     * Discards the current result and queries again; the new list arrives through onLoadFinished
     * and showSongs. Used after remove_from_recent and by several broadcasts.
     */
    public void restartLoader() {

        LoaderManager.getInstance(FoldersFragment.this)
                .restartLoader(7, null, this);
    }

    @Override
    public void onItemClick(View v, int position) {
        // In selection mode a tap flips the row's selected flag, redraws that row and passes the
        // new selected count to the action mode instead of playing.
        if (actionMode != null) {
            Song song = songAdapter.getSong(position);
            song.setSelected(!song.isSelected());

            songAdapter.notifyItemChanged(position);
            actionMode.updateSelection(activity, songAdapter.countSelected());

        } else {
            // Outside selection mode the row position and its item id decide what playSongAt does.
            playSongAt(position, songAdapter.getItemId(position));
        }
    }

    /**
     * Forwards to the adapter only if one exists; both scroll callbacks are no-ops before the
     * first load.
     */
    @Override
    public void pause() {

        if (songAdapter != null)
            songAdapter.pauseArtworkLoading();
    }

    @Override
    public void resume() {
        if (songAdapter != null)
            songAdapter.resumeArtworkLoading();
    }

    /**
     * Sets the row's flag, creates the action mode callback on the first long press only, then
     * starts or updates the mode with the current selected count.
     */
    @Override
    public boolean onItemLongClick(View v, int position) {

        if (songAdapter == null) return false;

        songAdapter.getSong(position).setSelected(true);

        songAdapter.notifyItemChanged(position);

        // The callback lives until onDestroyActionMode sets the field to null, so later long
        // presses only update the count.
        if (actionMode == null) {
            actionMode = new SelectionActionModeCallback(new SelectionActionModeCallback.SelectionListener() {
                @Override
                public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode,
                                                   MenuItem item) {
                    switch (item.getItemId()) {
                        // Each acting item finishes the action mode afterwards, while select_all
                        // leaves it open.
                        case R.string.add_to_playlist:
                            addSelectedToPlaylist(FoldersFragment.this);
                            finishActionMode(FoldersFragment.this);
                            return true;
                        case R.string.add_to_queue:
                            // add_to_queue passes 2 for both position and action and play_next
                            // passes 1; these values go unchanged into service.enqueue.
                            enqueueSelected(FoldersFragment.this, 2, 2);
                            finishActionMode(FoldersFragment.this);
                            return true;
                        case R.string.play_next:
                            enqueueSelected(FoldersFragment.this, 1, 1);
                            finishActionMode(FoldersFragment.this);
                            return true;
                        case R.string.add_to_blacklist:
                            return true;
                        case R.string.delete:
                            deleteSelectedSongs(FoldersFragment.this);
                            finishActionMode(FoldersFragment.this);
                            return true;
                        case R.string.select_all:
                            songAdapter.selectAll();
                            if (actionMode != null) {
                                // After selectAll the count is taken as the full item count rather
                                // than recounted.
                                actionMode.updateSelection(activity, songAdapter.getItemCount());
                            }
                            return true;
                    }
                    return false;
                }


                // Closing the mode clears every selection and nulls the field, so the next long
                // press builds a fresh callback.
                @Override
                public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
                    if (songAdapter != null)
                        songAdapter.deselectAll();
                    actionMode = null;
                }
            });
        }

        // The count already includes the row flagged at the start of this method.
        actionMode.startOrUpdateActionMode(activity, songAdapter.countSelected());

        return true;
    }


    /**
     * Each popup item uses a string resource as both its id and its title, so the click switch
     * compares against R.string values.
     */
    @Override
    public void onItemMenuClick(final View v, final Song song, int position) {
        PopupMenu popup = new PopupMenu(activity, v);
        Menu menu = popup.getMenu();
        menu.add(0, R.string.play, 1, R.string.play);
        menu.add(0, R.string.play_next, 1, R.string.play_next);
        menu.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(0, R.string.add_to_playlist, 1,
                R.string.add_to_playlist);
        menu.add(0, R.string.remove_from_recent, 1,
                R.string.remove_from_recent);
        menu.add(0, R.string.share, 1, R.string.share);
        menu.add(0, R.string.delete, 1, R.string.delete);
        menu.add(0, R.string.details, 1, R.string.details);
        menu.add(0, R.string.go_album, 1, R.string.go_album);
        menu.add(0, R.string.go_artist, 1, R.string.go_artist);
        menu.add(0, R.string.ringtone, 1, R.string.ringtone);
        menu.add(0, R.string.action_search, 1, R.string.action_search);

        // When showMenuSafely returns false the method returns before any click listener is set.
        if (!MenuUtils.showMenuSafely(activity, popup)) return;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        playSong(FoldersFragment.this, song);
                        break;
                    case R.string.play_next:
                        queueSong(FoldersFragment.this, song, 1, 1);
                        break;
                    case R.string.add_to_queue:
                        queueSong(FoldersFragment.this, song, 2, 2);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistActions.addSongToPlaylist(activity, song.getSongId());
                        break;
                    case R.string.share:
                        ((PlayQueueActivity) activity).shareSong(song);
                        break;

                    case R.string.delete:
                        ((PlayQueueActivity) activity).deleteSong(song);
                        break;
                    case R.string.details:
                        ((PlayQueueActivity) activity).showSongDetails(song);
                        break;
                    case R.string.ringtone:
                        ((PlayQueueActivity) activity).setAsRingtone(activity, song);
                        break;
                    case R.string.go_album:
                        ((PlayQueueActivity) activity).goToAlbum(song);
                        break;
                    case R.string.go_artist:
                        ((PlayQueueActivity) activity).goToArtist(song);
                        break;
                    case R.string.action_search:
                        ((PlayQueueActivity) activity).searchSong(song);
                        break;
                    // Resets the song's played time in the database and then reloads, so the list
                    // is rebuilt from the updated data.
                    case R.string.remove_from_recent:
                        DatabaseHelper.getInstance(getActivity())
                                .resetTimePlayed(song.getSongId());
                        restartLoader();
                        return true;

                }
                return false;
            }
        });
    }


    /**
     * Stores song_layout as 1 for cards or 0 for simple, then rebuilds the adapter; other items go
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_view_as_cards:
                AppSettings.getInstance2(activity).putInt("song_layout", 1);
                setupAdapter();

                return true;
            case R.id.menu_view_as_simple:
                AppSettings.getInstance2(activity).putInt("song_layout", 0);
                setupAdapter();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter over the old one's song list, or over an empty list if there was none,
     * detaching the old adapter first.
     */
    private void setupAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        if (songAdapter == null) {
            songAdapter = new PlayQueueAdapter(activity, new ArrayList<Song>(), getMusicPlayer(), this);
        } else {
            List<Song> temp = songAdapter.getSongs();
            songAdapter = new PlayQueueAdapter(activity, temp, getMusicPlayer(), this);
        }
        if (recyclerView.getAdapter() != null)
            recyclerView.setAdapter(null);

        recyclerView.setAdapter(songAdapter);

    }

    /**
     * Setup runs here only when the fragment already has an activity; otherwise onActivityCreated
     * runs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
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

    /**
     * Undoes setupScrollBar: destroys loader 7, unregisters the receiver while activity is still
     * set, then nulls activity so a new view runs setup again.
     */
    @Override
    public void onDestroyView() {
        LoaderManager.getInstance(this).destroyLoader(7);

        activity.unregisterReceiver(receiver);
        activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * REFRESH, UPDATE_APP_DB_PLAYLIST_INTENT and META_CHANGED_RECENT reload the list;
     * player.refresh updates playback state; LIST_CHANGED reattaches the scroll bar; META_CHANGED
     * redraws only the affected rows. Some actions are matched ignoring case.
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent intent) {
            String action = intent.getAction();
            Log.d("BrowseTracks",
                    "AudioPlayerBroadCastReceiver.onReceive action=" + action);

            // An intent with no action matches no branch and is ignored.
            if (action == null)
                return;
            if ("MusicServiceus.music.marine.REFRESH"
                    .equals(action)) {
                restartLoader();
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT"
                    .equals(action)) {
                restartLoader();
            } else if ("player.refresh"
                    .equalsIgnoreCase(action)) {

                if (songAdapter != null)
                    songAdapter.refreshSettings(aContext, getMusicPlayer());


                applyScrollBarColors();

            } else if ("MusicServiceus.music.marine.META_CHANGED_RECENT"
                    .equals(action)) {
                restartLoader();

            } else if ("Main1.LIST_CHANGED"
                    .equalsIgnoreCase(action)) {
                attachScrollPause(recyclerView, activity, FoldersFragment.this);
            } else if ("MusicServiceus.music.marine.META_CHANGED"
                    .equalsIgnoreCase(action)) {


                if (songAdapter == null)
                    return;

                // Read before the adapter gets the player service, so both the previously and the
                // newly playing rows can be found.
                long previous = songAdapter.getCurrentSongId();


                songAdapter.updateCurrentSongId(getMusicPlayer());


                if (recyclerView.getLayoutManager() != null
                        && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {


                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    // Only rows around the visible range that show the previous or current song are refreshed
                    int start = layoutManager.findFirstVisibleItemPosition() - 3;
                    // Example: with 22 items and rows 10 to 20 visible, start is 7 and end is 23,
                    // which is clamped below to 21, so rows 7 to 21 are checked.
                    int end = layoutManager.findLastVisibleItemPosition() + 3;

                    if (end >= layoutManager.getItemCount()) {
                        end = layoutManager.getItemCount() - 1;
                    }


                    if (start < 0)
                        start = 0;

                    long current = PlaybackUtils.getCurrentAudioId(getMusicPlayer());

                    // Requires start not above end, so an empty list (end becomes -1) redraws
                    // nothing.
                    if (start <= end && start >= 0 && end >= 0) {


                        for (int position = start; position <= end; position++) {

                            try {
                                // Only rows whose id equals the current or previous song id are
                                // redrawn; an out-of-range index falls back to a full refresh and
                                // stops the loop.
                                if (songAdapter.getItemId(position) == current || songAdapter.getItemId(position) == previous) {

                                    songAdapter.notifyItemChanged(position);
                                }
                            } catch (ArrayIndexOutOfBoundsException exception) {

                                songAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Does nothing when no action mode is open.
     */
    static void finishActionMode(FoldersFragment fragment) {
        if (fragment.actionMode != null) {
            fragment.actionMode.finishActionMode();
        }
    }

    /**
     * Shows a long toast and stops when nothing is selected; otherwise gets ids from
     * getSongIdsByIds over the adapter's song list and passes them to deleteTracks.
     */
    static void deleteSelectedSongs(FoldersFragment fragment) {
        PlayQueueAdapter adapter = fragment.songAdapter;
        if (adapter == null) return;
        if (adapter.countSelected() == 0) {
            ActivityLauncher.showResourceToastWithDuration(fragment.activity, R.string.select_one_song,
                    Toast.LENGTH_LONG);
            return;
        }
        long[] ids = MediaQuery.getSongIdsByIds(fragment.activity, fragment.songAdapter.getSongs());
        PlaybackUtils.deleteTracks(fragment.getMusicPlayer(), fragment.activity, ids);
    }

    /**
     * Gets ids from the adapter's song list and hands them to PlaylistActions, with no
     * selected-count check here.
     */
    static void addSelectedToPlaylist(FoldersFragment fragment) {
        PlayQueueAdapter adapter = fragment.songAdapter;
        if (adapter == null) return;
        AppCompatActivity activity = fragment.activity;
        long[] ids = MediaQuery.getSongIdsByIds(activity, adapter.getSongs());
        PlaylistActions.addSongsToPlaylist(activity, ids);
    }

    /**
     * Same checks as deleteSelectedSongs; a missing service or a RemoteException ends the method
     * quietly with nothing queued.
     */
    static void enqueueSelected(FoldersFragment fragment, int position, int action) {
        PlayQueueAdapter adapter = fragment.songAdapter;
        if (adapter == null) return;
        if (adapter.countSelected() == 0) {
            ActivityLauncher.showResourceToastWithDuration(fragment.activity, R.string.select_one_song,
                    Toast.LENGTH_LONG);
            return;
        }
        long[] ids = MediaQuery.getSongIdsByIds(fragment.activity, fragment.songAdapter.getSongs());
        IMusicService service = fragment.getMusicPlayer();
        if (service != null) {
            try {
                service.enqueue(ids, action, position);
                return;
            } catch (RemoteException ignored) {
                return;
            }
        }
        return;
    }

    static void playSong(FoldersFragment fragment, Song song) {
        ((PlayQueueActivity) fragment.activity).playSong(song);
    }

    /**
     * Passes action before position to enqueueSong.
     */
    static void queueSong(FoldersFragment fragment, Song song, int position, int action) {
        ((PlayQueueActivity) fragment.activity).enqueueSong(song, action, position);
    }

    /**
     * If the tapped song is already current it is not restarted: the UI is updated, and when
     * paused play(false) is called first. Any other song enqueues the ids of the whole
     * list with action 0 from the row position, so a tap on row 4 of 10 sends all 10 ids
     * with 4.
     */
    private void playSongAt(int position, long mediaId) {

        if (PlaybackUtils.getCurrentAudioId(getMusicPlayer()) == mediaId) {


            if (PlaybackUtils.isPlaying(getMusicPlayer())) {

                ((PlayQueueActivity) activity).openNowPlaying();

            } else {

                IMusicService player = getMusicPlayer();

                if (player != null) {
                    try {
                        player.play(false);
                    } catch (RemoteException e) {

                    }
                }

                ((PlayQueueActivity) activity).openNowPlaying();
            }

        } else {

            final long[] ids = MediaQuery.songsToIdArray(songAdapter.getSongs());

            IMusicService player = getMusicPlayer();

            if (player != null) {
                try {
                    player.enqueue(ids, 0, position);
                } catch (RemoteException ignored) {
                }
            }

        }
    }
}
