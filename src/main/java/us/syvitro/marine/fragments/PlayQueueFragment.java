/*
 * Builds a personalized screen with three song lists (most played, recently added and recently
 * played), each filled by its own loader (ids 8, 9 and 10) into a PlayQueueAdapter on its own
 * RecyclerView. onCreateView inflates and tints the headers, then calls setupScrollBar, which starts the
 * loaders, gives the lists layout managers and registers a PlaybackReceiver; onDestroyView
 * unregisters it, destroys the loaders and nulls activity. Player broadcasts either restart
 * loaders or only rebind the rows showing the current track. Row menus from all three lists share
 * showSongMenu, told apart by a negative source code matching the playlist_id each header button
 * sends to BrowseTrackActivity.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.db.DatabaseHelper;
import app.core.listener.ItemActionListener;
import app.core.listener.ScrollPauseListener;
import app.core.loader.MostPlayedLoader;
import app.core.loader.RecentlyAddedLoader;
import app.core.loader.SongLoader;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.ThemeSettings;
import app.model.Song;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.PlayQueueAdapter;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;

public class PlayQueueFragment extends BaseListFragment implements ItemActionListener, LoaderManager.LoaderCallbacks, ScrollPauseListener, View.OnClickListener {

    /**
     * Protected, so RecentlyPlayedListener in the same package can read recentView through
     * RecentlyPlayedCallbacks.fragment.
     */
    protected RecyclerView recentlyAddedView, recentView;
    /**
     * Backs the most played list in recyclerView; created lazily by showMostPlayed and replaced
     * outright by rebuildAdapter.
     */
    private PlayQueueAdapter adapter;
    /**
     * Created once with the fragment; registered in setupScrollBar and unregistered in onDestroyView, so
     * those two calls must stay paired.
     */
    private PlaybackReceiver receiver = new PlaybackReceiver();

    /**
     * Runs on META_CHANGED so every list repaints the rows for the old and new track. The recently
     * added and recent adapters are null until their loaders deliver a non-empty list;
     * refreshVisibleItems returns early on a null adapter.
     */
    static void refreshAllAdapters(PlayQueueFragment fragment) {
        fragment.refreshVisibleItems(fragment.recyclerView, fragment.adapter);
        fragment.refreshVisibleItems(fragment.recentlyAddedView, ((PlayQueueAdapter) fragment.recentlyAddedView.getAdapter()));
        fragment.refreshVisibleItems(fragment.recentView, ((PlayQueueAdapter) fragment.recentView.getAdapter()));
    }

    /**
     * Sets activity, which every later cast to PlayQueueActivity and every adapter constructor
     * depend on, so this must run before any loader callback or menu action.
     */
    @Override
    protected void setupScrollBar() {

        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);

        recyclerView.setNestedScrollingEnabled(false);

        //init loader for most played tracks
        LoaderManager.getInstance(this).initLoader(8, null, this);

        // Recently added gets its own anonymous callbacks because the fragment's own
        // onLoadFinished passes any result to showMostPlayed without checking the loader id.
        LoaderManager.getInstance(this).initLoader(9, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                return new RecentlyAddedLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                List<Song> songs = (List<Song>) data;

                // The first non-empty result builds an adapter; later results swap the songs into
                // the existing one so the list keeps its view holders.
                if (songs != null && !songs.isEmpty()) {
                    //show the header if it is hidden.
                    if (getView() != null) {
                        getView().findViewById(R.id.txt_recently_added).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.img_btn_recently_added).setVisibility(View.VISIBLE);
                    }
                    if (recentlyAddedView.getAdapter() == null) {
                        // The listener looks the adapter up from the view on each click instead of
                        // capturing this local, so it still finds the current adapter after
                        // setSongs.
                        PlayQueueAdapter adapter = new PlayQueueAdapter(activity, songs, getMusicPlayer(), new ItemActionListener() {

                            @Override
                            public void onItemClick(View view, int position) {
                                ((PlayQueueActivity) activity).playQueueItem(position,
                                        ((PlayQueueAdapter) recentlyAddedView.getAdapter()).getSongs(),
                                        recentlyAddedView.getAdapter().getItemId(position));
                            }

                            @Override
                            public boolean onItemLongClick(View view, int position) {
                                return false;
                            }

                            @Override
                            public void onItemMenuClick(View view, Song song, int position) {
                                // Source -2 shows the remove entry, but showSongMenu has no branch
                                // for -2, so removing from this list just calls reloadLoaders.
                                showSongMenu(view, song, position,
                                        (PlayQueueAdapter) recentlyAddedView.getAdapter(), -2);
                            }
                        });
                        recentlyAddedView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        ((PlayQueueAdapter) recentlyAddedView.getAdapter()).setSongs(songs);
                        recentlyAddedView.getAdapter().notifyDataSetChanged();
                    }
                } else {

                    //hide header
                    if (getView() != null) {
                        getView().findViewById(R.id.txt_recently_added).setVisibility(View.GONE);
                        getView().findViewById(R.id.img_btn_recently_added).setVisibility(View.GONE);
                    }

                    // An empty or null result hides the header and empties any rows already shown,
                    // so stale songs don't stay visible.
                    if (recentlyAddedView.getAdapter() != null) {
                        ((PlayQueueAdapter) recentlyAddedView.getAdapter()).clear();
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        });

        //init loader for recently played
        LoaderManager.getInstance(this).initLoader(10, null, new RecentlyPlayedCallbacks());

        // The layout managers are set here, after initLoader; refreshVisibleItems only walks rows
        // when the list has a LinearLayoutManager.
        recentView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recentView.setNestedScrollingEnabled(false);

        recentlyAddedView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recentlyAddedView.setNestedScrollingEnabled(false);

        attachScrollPause(recyclerView, activity, this);

        //create a filter for important actions.
        IntentFilter filter = new IntentFilter("player.refresh");
        // Every action added here is dispatched in PlaybackReceiver.onReceive; an action added
        // without a branch there is received and ignored.
        filter.addAction("MusicServiceus.music.marine.REFRESH");
        filter.addAction("Main1.UPDATE_APP_DB_PLAYLIST_INTENT");
        filter.addAction("MusicServiceus.music.marine.META_CHANGED_RECENT");
        filter.addAction("MusicServiceus.music.marine.META_CHANGED");
        filter.addAction("Main1.LIST_CHANGED");
        filter.addAction(".FOLDER_EXCLUDED");

        //register receiver.
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Shows the most played list, or hides its header and clears its rows when data is null or
     * empty. A header hidden by an earlier empty load is made visible again here when songs
     * return.
     */
    public void showMostPlayed(final List<Song> data) {

        if (data != null && !data.isEmpty()) {

            if (adapter == null) {
                adapter = new PlayQueueAdapter(activity, data, getMusicPlayer(), this);
            } else {
                adapter.setSongs(data);
            }

            //show the header if it is hidden.
            if (getView() != null && getView().findViewById(R.id.txt_most_played).getVisibility() != View.VISIBLE) {
                getView().findViewById(R.id.txt_most_played).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.img_btn_most_played).setVisibility(View.VISIBLE);
            }

            // The adapter is attached only once; later loads reuse it and only
            // notifyDataSetChanged rebinds the rows.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            // A new LinearLayoutManager is installed on every load, so scroll state in this list
            // restarts from the top.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }

        } else {

            if (adapter != null) {
                adapter.clear();
            }

            //hide header
            if (getView() != null) {
                getView().findViewById(R.id.txt_most_played).setVisibility(View.GONE);
                getView().findViewById(R.id.img_btn_most_played).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only loader 8 reaches here: setupScrollBar, reloadLoaders and setSortOrder pass this fragment for id
     * 8, and loaders 9 and 10 have their own callbacks.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<Song> songs = (List<Song>) data;
        showMostPlayed(songs);
    }

    /**
     * Returns a MostPlayedLoader for whatever id it is given, which is why no other loader id may
     * be registered with this fragment as its callbacks.
     */
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new MostPlayedLoader(activity, 5);
    }


    /**
     * Restarts loaders 8 and 10 only, so the recently added list keeps its last result. A fresh
     * RecentlyPlayedCallbacks is passed because restartLoader binds the callbacks given on this
     * call.
     */
    public void reloadLoaders() {
        LoaderManager.getInstance(this).restartLoader(8, null, this);
        LoaderManager.getInstance(this).restartLoader(10, null, new RecentlyPlayedCallbacks());
    }

    /**
     * Makes a new adapter after the song layout setting changes, carrying over the current songs.
     * Setting the adapter to null first detaches the old one so the list rebinds every row through
     * the new adapter.
     */
    private void rebuildAdapter() {
        if (adapter == null) {

            adapter = new PlayQueueAdapter(activity, new ArrayList<>(), getMusicPlayer(), this);

            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        } else {
            List<Song> songs = adapter.getSongs();
            adapter = new PlayQueueAdapter(activity, songs, getMusicPlayer(), this);

            if (recyclerView.getAdapter() != null) {
                recyclerView.setAdapter(null);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Inflates nothing; it only hides an up item if another menu contributor already added one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //hide the up button
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    /**
     * Rebinds just the visible rows, plus up to three below, whose id matches the player's track
     * or the adapter's remembered current song. Example: first visible 2, last visible 6 gives end
     * 9; with 8 items end is clamped to 7, so positions 2 to 7 are checked.
     */
    private void refreshVisibleItems(RecyclerView localRecyclerView, PlayQueueAdapter localAdapter) {

        if (localAdapter == null) {
            return;
        }

        // Read before updateCurrentSongId, so the adapter's previous current song id is kept and the
        // row that stopped playing is also repainted.
        long idFromAdapter = localAdapter.getCurrentSongId();
        localAdapter.updateCurrentSongId(getMusicPlayer());

        if (localRecyclerView.getLayoutManager() != null &&
                localRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) localRecyclerView
                    .getLayoutManager();

            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition() + 3;

            if (endPosition >= layoutManager.getItemCount()) {
                endPosition = layoutManager.getItemCount() - 1;
            }

            //id from player
            long serviceId = PlaybackUtils.getCurrentAudioId(getMusicPlayer());

            if (startPosition > endPosition || startPosition < 0 || endPosition < 0) {
                return;
            }

            // Both ids are checked because the same track can appear more than once and every
            // matching row must redraw.
            do {
                try {

                    //we need to refresh all instances of a track playing.
                    if (localAdapter.getItemId(startPosition) == serviceId || localAdapter.getItemId(startPosition) == idFromAdapter) {
                        localAdapter.notifyItemChanged(startPosition);
                    }

                } catch (IndexOutOfBoundsException ex) {
                    // Falls back to rebinding the whole list when a position no longer exists in
                    // the adapter, then stops the walk.
                    localAdapter.notifyDataSetChanged();
                    return;
                }

                startPosition++;
            } while (startPosition <= endPosition);
        }
    }

    //buttons get a background tint, text views a text colour
    private void tintViews(int color, View... views) {
        // Views of other types, including a missing view (null), are skipped by both instanceof
        // checks.
        for (View view : views) {
            if (view instanceof AppCompatButton) {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * Inflates the three-list layout and binds the inherited recyclerView to the most played list,
     * which the base class helpers such as attachScrollPause act on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_personalized, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview_most_played);
        recentView = rootView.findViewById(R.id.recyclerview_recent);
        recentlyAddedView = rootView.findViewById(R.id.recyclerview_recently_added);

        View mostPlayedButton = rootView.findViewById(R.id.img_btn_most_played);
        mostPlayedButton.setOnClickListener(this);

        View recentlyAddedButton = rootView.findViewById(R.id.img_btn_recently_added);
        recentlyAddedButton.setOnClickListener(this);

        View recentlyPlayedButton = rootView.findViewById(R.id.img_btn_recently_played);
        recentlyPlayedButton.setOnClickListener(this);

        // Header buttons and titles take the current theme's accent colour.
        int color = ThemeSettings.getInstance().getAccentColor();
        tintViews(color, mostPlayedButton, recentlyAddedButton, recentlyPlayedButton,
                rootView.findViewById(R.id.txt_most_played), rootView.findViewById(R.id.txt_recently_added),
                rootView.findViewById(R.id.txt_recently_played));

        tintHeaders();

        // Runs setupScrollBar now only if attached; otherwise onActivityCreated runs it later because
        // activity is still null.
        if (getActivity() != null) {
            setupScrollBar();
        }

        return rootView;
    }


    /**
     * Handles a tap in the most played list. If the tapped id is already the player's track, it
     * only refreshes the UI, first calling play(false) on the service when paused.
     * Otherwise the whole most played list is sent to the service as an id array, with position as
     * the song to start from.
     */
    private void playTrack(int position, long id) {
        if (PlaybackUtils.getCurrentAudioId(getMusicPlayer()) == id) {
            if (PlaybackUtils.isPlaying(getMusicPlayer())) {
                ((PlayQueueActivity) activity).openNowPlaying();
            } else {
                IMusicService service = getMusicPlayer();
                if (service != null) {
                    try {
                        service.play(false);
                    } catch (RemoteException e) {
                    }
                }
                ((PlayQueueActivity) activity).openNowPlaying();
            }
        } else {

            //now queue the selected song
            long[] ids = MediaQuery.songsToIdArray(adapter.getSongs());
            IMusicService service = getMusicPlayer();

            if (service != null) {
                try {
                    service.enqueue(ids, 0, position);
                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * Public so the theme can be reapplied later; returns quietly before onCreateView has set
     * rootView.
     */
    public void tintHeaders() {

        if (rootView == null) {
            return;
        }

        int color = ThemeSettings.getInstance().getAccentColor();
        tintViews(color, rootView.findViewById(R.id.img_btn_most_played),
                rootView.findViewById(R.id.img_btn_recently_added),
                rootView.findViewById(R.id.img_btn_recently_played),
                rootView.findViewById(R.id.txt_most_played),
                rootView.findViewById(R.id.txt_recently_added),
                rootView.findViewById(R.id.txt_recently_played));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loaders are destroyed here so none delivers into views that are gone; activity is then
     * nulled, and anything that still uses it afterwards would throw.
     */
    @Override
    public void onDestroyView() {

        //we need to kill receiver and loader when view is destroyed.
        activity.unregisterReceiver(receiver);
        LoaderManager.getInstance(this).destroyLoader(8);
        LoaderManager.getInstance(this).destroyLoader(9);
        LoaderManager.getInstance(this).destroyLoader(10);
        activity = null;

        Log.e("destroy", "called");
        super.onDestroyView();
    }

    /**
     * Only rows of the most played list arrive here; the other two lists have their own listeners.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            playTrack(position, adapter.getItemId(position));
        }
    }

    /**
     * Scroll pause and resume are passed to the most played adapter only, which pauses or resumes
     * its artwork loading.
     */
    @Override
    public void pause() {
        if (adapter != null) {
            adapter.pauseArtworkLoading();
        }
    }

    @Override
    public void resume() {
        if (adapter != null) {
            adapter.resumeArtworkLoading();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /**
     * Source -3 marks the most played list, matching the playlist_id its header button sends.
     */
    @Override
    public void onItemMenuClick(View view, final Song song, final int position) {
        showSongMenu(view, song, position, this.adapter, -3);
    }

    /**
     * Builds the per-song popup, using string resource ids as menu item ids so the click switch
     * can match them. Remove is offered only for negative sources, and its behaviour depends on
     * which list the source names.
     */
    final void showSongMenu(final View anchor, final Song song, final int position,
                            final PlayQueueAdapter adapter, final int source) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(0, R.string.play, 1, R.string.play);
        menu.add(0, R.string.play_next, 1, R.string.play_next);
        menu.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);

        if (source < 0) {
            menu.add(0, R.string.remove_song, 1, R.string.remove_song);
        }

        menu.add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menu.add(0, R.string.share, 1, R.string.share);
        menu.add(0, R.string.delete, 1, R.string.delete);
        menu.add(0, R.string.details, 1, R.string.details);
        menu.add(0, R.string.go_album, 1, R.string.go_album);
        menu.add(0, R.string.go_artist, 1, R.string.go_artist);
        menu.add(0, R.string.ringtone, 1, R.string.ringtone);
        menu.add(0, R.string.action_search, 1, R.string.action_search);

        // If the popup could not be shown, no click listener is attached and the method ends.
        if (!MenuUtils.showMenuSafely(activity, popupMenu)) return;

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        ((PlayQueueActivity) activity).playSong(song);
                        break;
                    case R.string.play_next:
                        ((PlayQueueActivity) activity).enqueueSong(song, 1, 1);
                        break;
                    case R.string.add_to_queue:
                        ((PlayQueueActivity) activity).enqueueSong(song, 2, 2);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistActions.addSongToPlaylist(activity, song.getSongId());
                        break;
                    case R.string.remove_song:
                        // For -3 the song's play count is reset and its row removed. For -4 its
                        // time played is reset, the row removed from the recent list, and
                        // UPDATE_APP_DB_PLAYLIST_INTENT sent, which this fragment's own receiver
                        // also catches and answers with reloadLoaders. Any other source only
                        // reloads.
                        if (source == -3) {
                            DatabaseHelper.getInstance(getActivity()).resetPlayCount(song.getSongId());
                            adapter.removeSongAt(position);
                        } else if (source == -4) {
                            DatabaseHelper.getInstance(getActivity()).resetTimePlayed(song.getSongId());
                            PlayQueueAdapter recentAdapter = (PlayQueueAdapter) recentView.getAdapter();
                            if (recentAdapter != null) {
                                recentAdapter.removeSongAt(position);
                            }

                            //notify that the app playlists changed
                            activity.sendBroadcast(new Intent("Main1.UPDATE_APP_DB_PLAYLIST_INTENT"));
                        } else {
                            reloadLoaders();
                        }
                        break;
                    case R.string.add_to_blacklist:
                        // The row is removed from whichever adapter opened the menu, so only that
                        // list drops the song until its loader runs again.
                        AppSettings.getInstance2(activity).addToBlacklist(song, activity, false);
                        adapter.removeSong(song);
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
                    case R.string.go_album:
                        ((PlayQueueActivity) activity).goToAlbum(song);
                        break;
                    case R.string.go_artist:
                        ((PlayQueueActivity) activity).goToArtist(song);
                        break;
                    case R.string.ringtone:
                        ((PlayQueueActivity) activity).setAsRingtone(activity, song);
                        break;
                    case R.string.action_search:
                        ((PlayQueueActivity) activity).searchSong(song);
                        break;
                }
                // Returns false even after an item is handled.
                return false;
            }
        });
    }

    /**
     * Covers the case where onCreateView ran before the fragment had an activity; the null check
     * stops setupScrollBar running when onCreateView already ran it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity == null) {
            setupScrollBar();
        }
    }

    /**
     * Each header button opens BrowseTrackActivity with a playlist_id of -3, -2 or -4, the same
     * codes used as sources in showSongMenu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_btn_most_played:
                Intent intent = new Intent(activity, BrowseTrackActivity.class);
                intent.putExtra("playlist_id", -3L);
                intent.putExtra("playlist",
                        activity.getString(R.string.playlist_most_played));
                ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
                break;
            case R.id.img_btn_recently_added:
                Intent intent2 = new Intent(activity, BrowseTrackActivity.class);
                intent2.putExtra("playlist_id", -2L);
                intent2.putExtra("playlist",
                        activity.getString(R.string.playlist_last_added));
                ActivityLauncher.startActivitySafely(activity, intent2, R.string.no_app_found);
                break;
            case R.id.img_btn_recently_played:
                Intent intent3 = new Intent(activity, BrowseTrackActivity.class);
                intent3.putExtra("playlist_id", -4L);
                intent3.putExtra("playlist",
                        activity.getString(R.string.playlist_recently_played));
                ActivityLauncher.startActivitySafely(activity, intent3, R.string.no_app_found);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Stores the layout choice (0 simple, 1 cards) before rebuildAdapter, so the new
            // adapter is built after the setting changes.
            case R.id.menu_view_as_simple:
                AppSettings.getInstance2(activity).putInt("song_layout", 0);
                rebuildAdapter();

                return true;
            case R.id.menu_view_as_cards:
                AppSettings.getInstance2(activity).putInt("song_layout", 1);
                rebuildAdapter();

                return true;
            // Sort entries store a sort-order string and restart only the most played loader; the
            // other two lists are not reloaded.
            case R.id.menu_sort_by_az:
                setSortOrder("title_key");

                return true;
            case R.id.menu_sort_by_za:
                setSortOrder("title_key DESC");

                return true;
            case R.id.menu_sort_by_artist:
                setSortOrder("artist");

                return true;
            case R.id.menu_sort_by_artist_za:
                setSortOrder("artist DESC");

                return true;
            case R.id.menu_sort_by_album:
                setSortOrder("album");

                return true;
            case R.id.menu_sort_by_album_za:
                setSortOrder("album DESC");

                return true;
            case R.id.menu_sort_by_year:
                setSortOrder("year DESC");

                return true;
            case R.id.menu_sort_by_duration:
                setSortOrder("duration DESC");

                return true;
            case R.id.menu_sort_by_filename:
                setSortOrder("_data");

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes song_sort_order before restartLoader so the new load runs after the stored value
     * changes.
     */
    private void setSortOrder(String sortOrder) {
        AppSettings.getInstance2(activity).putString("song_sort_order", sortOrder);
        LoaderManager.getInstance(this).restartLoader(8, null, this);
    }

    /**
     * Inner class so it can call the fragment's loaders and adapters directly; it lives only
     * between setupScrollBar and onDestroyView.
     */
    private class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is logged before anything is handled, including actions no branch
            // matches.
            Log.d("BrowseActivity", "AudioPlayerBroadCastReceiver.onReceive action=" + intent.getAction());

            String action = intent.getAction();

            //reload the frame based on an action
            if ("MusicServiceus.music.marine.REFRESH".equals(action)) {
                // Refresh, playlist updates, folder exclusion and recent-metadata changes all
                // restart loaders 8 and 10.
                reloadLoaders();
            } else if ("Main1.UPDATE_APP_DB_PLAYLIST_INTENT".equals(action)) {
                reloadLoaders();
            } else if (".FOLDER_EXCLUDED".equals(action)) {
                reloadLoaders();
            } else if ("MusicServiceus.music.marine.META_CHANGED_RECENT".equals(action)) {
                reloadLoaders();
            } else if ("player.refresh".equalsIgnoreCase(action)) {

                //we work specifically with the card box. if it is enabled, then we should reload
                if (intent.getBooleanExtra("card", false)) {

                    // With card set the lists are reloaded; otherwise only the most played adapter
                    // updates from the player and no loader runs.
                    reloadLoaders();
                } else {
                    if (adapter != null) {
                        adapter.refreshSettings(context, getMusicPlayer());
                    }
                }
            } else if ("MusicServiceus.music.marine.META_CHANGED".equalsIgnoreCase(action)) {
                // Plain metadata changes only repaint affected rows in all three lists instead of
                // reloading them.
                refreshAllAdapters(PlayQueueFragment.this);
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                // Scrolls the most played list to the playing song only when the sender sets
                // scroll.
                if (intent.getBooleanExtra("scroll", false)) {
                    attachScrollPause(recyclerView, activity, PlayQueueFragment.this);
                }
            }
        }
    }

    /**
     * Callbacks for loader 10. The fragment field gives the separate RecentlyPlayedListener class
     * a path back to this fragment's activity and recentView.
     */
    class RecentlyPlayedCallbacks implements LoaderManager.LoaderCallbacks {

        final PlayQueueFragment fragment = PlayQueueFragment.this;

        @Override
        public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
            return new SongLoader(activity, 3);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {

            List<Song> songs = (List<Song>) data;

            // Same handling as the recently added callbacks: build the adapter once, later swap
            // songs in, or on an empty result hide the header and clear rows.
            if (songs != null && !songs.isEmpty()) {
                //show the header if it is hidden.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_recently_played).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.img_btn_recently_played).setVisibility(View.VISIBLE);
                }
                if (recentView.getAdapter() == null) {
                    // The listener gets this callbacks object and reaches the fragment through its
                    // fragment field.
                    PlayQueueAdapter adapter = new PlayQueueAdapter(activity, songs, getMusicPlayer(), new RecentlyPlayedListener(this));
                    recentView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    ((PlayQueueAdapter) recentView.getAdapter()).setSongs(songs);
                    recentView.getAdapter().notifyDataSetChanged();
                }
            } else {
                //hide header
                if (getView() != null) {
                    getView().findViewById(R.id.txt_recently_played).setVisibility(View.GONE);
                    getView().findViewById(R.id.img_btn_recently_played).setVisibility(View.GONE);
                }

                if (recentView.getAdapter() != null) {
                    ((PlayQueueAdapter) recentView.getAdapter()).clear();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
