/*
 * Shows a list of songs from SongLoader in a RecyclerView, which LoaderManager drives and whose
 * results reach a PlayQueueAdapter through updateSongs. setupScrollBar registers a broadcast
 * receiver that reloads the list or redraws single rows when playback or settings change, and
 * onDestroyView tears it down together with the loader. A tap plays a song through the
 * IMusicService from getMusicPlayer. A long press opens a contextual action mode whose batch
 * actions enqueue, add to a playlist or delete the selected songs. Each row's overflow menu
 * forwards single-song actions to the host, which must be a PlayQueueActivity because the code
 * casts to it, and the options menu rewrites the stored sort order or layout before reloading or
 * rebuilding the adapter.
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
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.core.listener.ItemActionListener;
import app.core.listener.ScrollPauseListener;
import app.core.loader.SongLoader;
import app.media.AppSettings;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionConstants;
import app.media.PermissionUtils;
import app.model.Song;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.PlayQueueAdapter;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;
import us.syvitro.marine.service.IMusicService;

public class SongsFragment extends BaseListFragment implements ItemActionListener, LoaderManager.LoaderCallbacks<List<Song>>, ScrollPauseListener {
    /**
     * Stays null until the first non-empty load or a layout change creates it, so most handlers
     * check for null; onItemLongClick and updateSelectionTitle assume it exists because they only
     * run once a row has been shown.
     */
    private PlayQueueAdapter songAdapter;
    /**
     * Created together with the fragment; setupScrollBar registers it and onDestroyView
     * unregisters it.
     */
    private AudioPlayerReceiver playerReceiver = new AudioPlayerReceiver();
    /**
     * Non-null only while the multi-select bar is open; onItemClick uses it to decide between
     * playing a row and toggling its selection, and onDestroyActionMode resets it.
     */
    private ActionMode actionMode;

    /**
     * A non-static inner class, so it can reach the fragment's adapter, recycler view and loader;
     * it handles exactly the actions listed in the filter built in setupScrollBar.
     */
    private class AudioPlayerReceiver extends BroadcastReceiver {
        AudioPlayerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BrowseActivity", "AudioPlayerBroadCastReceiver.onReceive action=" + intent.getAction());
            String action = intent.getAction();
            // Both refresh actions call restartLoader, which discards the current result and runs
            // the query again.
            if ("MusicServiceus.music.marine.REFRESH".equals(action) || "refresh_track".equals(action)) {
                SongsFragment.this.restartLoader();
            } else if (".FOLDER_EXCLUDED".equals(action)) {
                SongsFragment.this.restartLoader();
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                // A true "card" extra forces a full reload; otherwise only the adapter's display
                // settings are refreshed against the current player, without a query.
                if (intent.getBooleanExtra("card", false)) {
                    SongsFragment.this.restartLoader();
                } else if (SongsFragment.this.songAdapter != null) {
                    SongsFragment.this.songAdapter.refreshSettings(context, SongsFragment.this.getMusicPlayer());
                }
                // Scroll bar colours are reapplied on every player.refresh, whether or not the
                // list was reloaded.
                SongsFragment.this.applyScrollBarColors();
            } else if ("MusicServiceus.music.marine.META_CHANGED".equalsIgnoreCase(action)) {
                if (SongsFragment.this.songAdapter == null) {
                    return;
                }
                // The previous current id is read before updateCurrentSongId replaces it, so the row
                // that stops being current is redrawn along with the row that becomes current.
                long currentSongId = SongsFragment.this.songAdapter.getCurrentSongId();
                SongsFragment.this.songAdapter.updateCurrentSongId(SongsFragment.this.getMusicPlayer());
                // Partial redraw needs the first and last visible positions, which are read here
                // only from a LinearLayoutManager.
                if (SongsFragment.this.recyclerView.getLayoutManager() == null || !(SongsFragment.this.recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                // Only rows around the visible range that show the old or the new current song are redrawn
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) SongsFragment.this.recyclerView.getLayoutManager();
                // The window is widened by three rows on each side and clamped, e.g. visible rows
                // 10..20 in 22 items give 7..23, clamped to 7..21; an empty list gives first and
                // last -1, so start -4 becomes 0 and end 2 becomes -1.
                int start = linearLayoutManager.findFirstVisibleItemPosition() - 3;
                int end = linearLayoutManager.findLastVisibleItemPosition() + 3;
                if (end >= linearLayoutManager.getItemCount()) {
                    end = linearLayoutManager.getItemCount() - 1;
                }
                if (start < 0) {
                    start = 0;
                }
                // Compared below against each row's item id, so a row matches when its id equals
                // the playing song's audio id.
                long currentAudioId = PlaybackUtils.getCurrentAudioId(SongsFragment.this.getMusicPlayer());
                // The loop runs only when the window holds at least one row.
                if (start <= end && start >= 0 && end >= 0) {
                    while (start <= end) {
                        try {
                            if (SongsFragment.this.songAdapter.getItemId(start) == currentAudioId || SongsFragment.this.songAdapter.getItemId(start) == currentSongId) {
                                try {
                                    // RecyclerView throws IllegalStateException when notified
                                    // during layout or scrolling; such a row is then skipped
                                    // rather than crashing the receiver.
                                    SongsFragment.this.songAdapter.notifyItemChanged(start);
                                } catch (IllegalStateException ignored) {
                                }
                            }
                            start++;
                        } catch (ArrayIndexOutOfBoundsException outOfBounds) {
                            // If getItemId indexes past the adapter's list, for example when it
                            // shrank after the positions were read, the whole list is redrawn
                            // instead and the loop stops.
                            SongsFragment.this.songAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action) && intent.getBooleanExtra("scroll", false)) {
                // A list change that carries the scroll extra attaches the scroll-pause listener
                // to the recycler view again.
                SongsFragment songsFragment = SongsFragment.this;
                songsFragment.attachScrollPause(songsFragment.recyclerView, SongsFragment.this.activity, SongsFragment.this);
            }
        }
    }

    /**
     * Builds the contextual bar for multi-selection. Every batch action except select all closes
     * the mode once it is done, and closing clears every selection.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        ActionModeCallback() {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            // Play next enqueues with 1,1 and add to queue with 2,2; playlist and delete run their
            // helpers, and all four then finish the mode; select all keeps the mode open and
            // refreshes the count; any other id returns false and is not consumed.
            if (itemId != R.string.play_next) {
                if (itemId == R.string.add_to_queue) {
                    SongsFragment.enqueueSelected(SongsFragment.this, 2, 2);
                } else if (itemId == R.string.add_to_playlist) {
                    SongsFragment.addSelectedToPlaylist(SongsFragment.this);
                } else if (itemId == R.string.delete) {
                    SongsFragment.deleteSelected(SongsFragment.this);
                } else if (itemId != R.string.select_all) {
                    return false;
                } else {
                    SongsFragment.this.songAdapter.selectAll();
                    SongsFragment.this.updateSelectionTitle();
                    return true;
                }
                SongsFragment.this.finishActionMode();
            } else {
                SongsFragment.enqueueSelected(SongsFragment.this, 1, 1);
                SongsFragment.this.finishActionMode();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // String resource ids double as menu item ids, so onActionItemClicked compares against
            // R.string values.
            menu.add(0, R.string.add_to_queue, 0, R.string.add_to_queue).setIcon(R.drawable.ic_add_to_queue_white_24dp);
            menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist).setIcon(R.drawable.ic_playlist_add_white_24dp);
            menu.add(0, R.string.play_next, 1, R.string.play_next).setIcon(R.drawable.ic_queue_play_next_white_24dp);
            menu.add(0, R.string.delete, 1, R.string.delete).setIcon(R.drawable.ic_delete_white_24dp);
            menu.add(0, R.string.select_all, 1, R.string.select_all).setIcon(R.drawable.ic_select_all_white_24dp);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Selections are cleared on every close, whether the user dismissed the bar or
            // finishActionMode ended it, so no row stays marked afterwards.
            PlayQueueAdapter playQueueAdapter = SongsFragment.this.songAdapter;
            if (playQueueAdapter != null) {
                playQueueAdapter.deselectAll();
            }
            // The field is reset only if it still holds this mode, so the callback of an older
            // mode cannot clear a newer one.
            if (mode == SongsFragment.this.actionMode) {
                SongsFragment.this.actionMode = null;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu built in onCreateActionMode is never changed afterwards, so false reports
            // that nothing was updated.
            return false;
        }
    }

    /**
     * Static helpers that take the fragment explicitly; ActionModeCallback calls them. This one
     * turns the adapter's songs into ids with MediaQuery.getSongIdsByIds and passes them to
     * PlaylistActions, and it reads songAdapter without a null check, relying on the mode only
     * existing once rows are shown.
     */
    static void addSelectedToPlaylist(SongsFragment songsFragment) {
        AppCompatActivity appCompatActivity = songsFragment.activity;
        PlaylistActions.addSongsToPlaylist(appCompatActivity, MediaQuery.getSongIdsByIds(appCompatActivity, songsFragment.songAdapter.getSongs()));
    }

    static void deleteSelected(SongsFragment songsFragment) {
        PlayQueueAdapter playQueueAdapter = songsFragment.songAdapter;
        if (playQueueAdapter != null) {
            // With nothing selected, a long toast asks for at least one song and no delete is
            // started.
            if (playQueueAdapter.countSelected() == 0) {
                ActivityLauncher.showResourceToastWithDuration(songsFragment.activity, R.string.select_one_song, Toast.LENGTH_LONG);
            } else {
                PlaybackUtils.deleteTracks(songsFragment.getMusicPlayer(), songsFragment.activity, MediaQuery.getSongIdsByIds(songsFragment.activity, songsFragment.songAdapter.getSongs()));
            }
        }
    }

    /**
     * The parameters arrive as (position, action) but enqueue takes (ids, action, position); every
     * caller passes equal pairs (1,1 or 2,2), so the order makes no difference to the result.
     */
    static void enqueueSelected(SongsFragment songsFragment, int position, int action) {
        PlayQueueAdapter playQueueAdapter = songsFragment.songAdapter;
        if (playQueueAdapter != null) {
            if (playQueueAdapter.countSelected() == 0) {
                ActivityLauncher.showResourceToastWithDuration(songsFragment.activity, R.string.select_one_song, Toast.LENGTH_LONG);
                return;
            }
            long[] ids = MediaQuery.getSongIdsByIds(songsFragment.activity, songsFragment.songAdapter.getSongs());
            IMusicService musicPlayer = songsFragment.getMusicPlayer();
            // When no service is bound, nothing is enqueued, and a RemoteException from the
            // service is ignored, so the user gets no feedback either way.
            if (musicPlayer != null) {
                try {
                    musicPlayer.enqueue(ids, action, position);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /**
     * When the count drops to zero the mode is finished; if onDestroyActionMode has already reset
     * actionMode by then, the title step below is skipped.
     */
    public void updateSelectionTitle() {
        int countSelected = this.songAdapter.countSelected();
        boolean hasSelection = countSelected > 0;
        if (!hasSelection) {
            ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.finish();
            }
        }
        ActionMode mode = this.actionMode;
        if (mode != null) {
            // The title is the no_of_selected format filled with the count, e.g. 3 when three rows
            // are selected.
            mode.setTitle(this.activity.getResources().getString(R.string.no_of_selected, Integer.valueOf(countSelected)));
        }
    }

    public void finishActionMode() {
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.finish();
        }
    }

    /**
     * Handles three cases. If the tapped song is current and playing, it only opens the
     * now-playing screen; if it is current but paused, it calls play(false) and then opens that
     * screen; otherwise it enqueues the list with action 0 at the tapped position.
     */
    private void playItem(int position, long songId) {
        if (PlaybackUtils.getCurrentAudioId(getMusicPlayer()) == songId) {
            if (PlaybackUtils.isPlaying(getMusicPlayer())) {
                ((PlayQueueActivity) this.activity).openNowPlaying();
                return;
            }
            IMusicService musicPlayer = getMusicPlayer();
            if (musicPlayer != null) {
                try {
                    musicPlayer.play(false);
                } catch (RemoteException ignored) {
                }
            }
            ((PlayQueueActivity) this.activity).openNowPlaying();
            return;
        }
        // The whole loaded list is sent as ids along with the tapped position, so the service
        // receives the row's place in the full list rather than a single song.
        long[] ids = MediaQuery.songsToIdArray(this.songAdapter.getSongs());
        IMusicService musicPlayer = getMusicPlayer();
        if (musicPlayer != null) {
            try {
                musicPlayer.enqueue(ids, 0, position);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Always builds a new adapter, keeping the existing song list when there is one, and swaps it
     * into the recycler view. Callers use it after song_layout changes so every row is bound
     * again; detaching the old adapter first means it stops receiving bind calls.
     */
    private void refreshAdapter() {
        PlayQueueAdapter playQueueAdapter = this.songAdapter;
        if (playQueueAdapter == null) {
            this.songAdapter = new PlayQueueAdapter(this.activity, new ArrayList(), getMusicPlayer(), this);
            if (this.recyclerView.getAdapter() != null) {
                this.recyclerView.setAdapter(null);
            }
            this.recyclerView.setAdapter(this.songAdapter);
            return;
        }
        List<Song> songs = playQueueAdapter.getSongs();
        this.songAdapter = new PlayQueueAdapter(this.activity, songs, getMusicPlayer(), this);
        if (this.recyclerView.getAdapter() != null) {
            this.recyclerView.setAdapter(null);
        }
        this.recyclerView.setAdapter(this.songAdapter);
    }

    /**
     * Loader id 0 is the same id used by initLoader in setupScrollBar and by destroyLoader in
     * onDestroyView.
     */
    public void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void sortBy(String order) {
        // The order is saved before the restart, so the new query only begins after the setting
        // has changed.
        AppSettings.getInstance2(this.activity).putString("song_sort_order", order);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Reuses an existing adapter through setSongs instead of rebuilding it, then redraws every
     * row.
     */
    public void updateSongs(List<Song> list) {
        // A null or empty result shows the empty-music text and clears the adapter.
        if (list != null && !list.isEmpty()) {
            this.rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            if (this.songAdapter == null) {
                this.songAdapter = new PlayQueueAdapter(this.activity, list, getMusicPlayer(), this);
            } else {
                this.songAdapter.setSongs(list);
            }
            // The first non-empty load after the view is created attaches the adapter here.
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(this.songAdapter);
            }
            this.songAdapter.notifyDataSetChanged();
            return;
        }
        TextView textView = (TextView) this.rootView.findViewById(R.id.empty);
        // The empty text is set on every empty result, not only shown.
        textView.setText(this.activity.getString(R.string.empty_music));
        textView.setVisibility(View.VISIBLE);
        PlayQueueAdapter playQueueAdapter = this.songAdapter;
        if (playQueueAdapter != null) {
            playQueueAdapter.clear();
        }
    }

    @Override // app.core.listener.ItemActionListener
    public void onItemClick(View view, int position) {
        // While action mode is open, a tap toggles the row's selected flag and updates the count
        // instead of playing.
        if (this.actionMode != null) {
            // Toggling rather than always selecting lets a second tap deselect a row; if the count
            // then reaches zero, updateSelectionTitle closes the mode.
            Song song = this.songAdapter.getSong(position);
            song.setSelected(!song.isSelected());
            this.songAdapter.notifyItemChanged(position);
            updateSelectionTitle();
            return;
        }
        PlayQueueAdapter playQueueAdapter = this.songAdapter;
        if (playQueueAdapter != null) {
            // The adapter's item id for the row is passed along, so playItem can compare it with
            // the id that is currently playing.
            playItem(position, playQueueAdapter.getItemId(position));
        }
    }

    @Override // app.core.listener.ScrollPauseListener
    public void pause() {
        PlayQueueAdapter playQueueAdapter = this.songAdapter;
        if (playQueueAdapter != null) {
            playQueueAdapter.pauseArtworkLoading();
        }
    }

    @Override // app.core.listener.ScrollPauseListener
    public void resume() {
        PlayQueueAdapter playQueueAdapter = this.songAdapter;
        if (playQueueAdapter != null) {
            playQueueAdapter.resumeArtworkLoading();
        }
    }

    @Override // app.core.listener.ItemActionListener
    public boolean onItemLongClick(View view, int position) {
        this.songAdapter.getSong(position).setSelected(true);
        this.songAdapter.notifyItemChanged(position);
        int countSelected = this.songAdapter.countSelected();
        boolean hasSelection = countSelected > 0;
        if (hasSelection && this.actionMode == null) {
            this.actionMode = this.activity.startSupportActionMode(new ActionModeCallback());
        } else if (!hasSelection) {
            ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.finish();
            }
        }
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.setTitle(this.activity.getString(R.string.no_of_selected, Integer.valueOf(countSelected)));
        }
        return true;
    }

    @Override // us.syvitro.marine.fragments.BaseListFragment
    protected void setupScrollBar() {
        this.activity = (AppCompatActivity) getActivity();
        if (PermissionUtils.hasPermission(this.activity, PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE)) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
        setHasOptionsMenu(true);
        // A LinearLayoutManager is also what the META_CHANGED handler needs for its partial
        // redraw.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        super.setupScrollBar();
        attachScrollPause(this.recyclerView, this.activity, this);
        // The filter lists the same six actions that onReceive handles.
        IntentFilter intentFilter = new IntentFilter("player.refresh");
        intentFilter.addAction("MusicServiceus.music.marine.REFRESH");
        intentFilter.addAction("MusicServiceus.music.marine.META_CHANGED");
        intentFilter.addAction("refresh_track");
        intentFilter.addAction("Main1.LIST_CHANGED");
        intentFilter.addAction(".FOLDER_EXCLUDED");
        this.activity.registerReceiver(this.playerReceiver, intentFilter);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // A null or empty result also goes through updateSongs, which shows the empty text.
        updateSongs(data);
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle bundle) {
        // The loader is created with all-null arguments on every load, so the only thing that
        // changes between loads is the stored settings.
        return new SongLoader(this.activity, null, null, null, null, null, null);
    }

    @Override // app.core.listener.ItemActionListener
    public void onItemMenuClick(View anchor, final Song song, int position) {
        PopupMenu popupMenu = new PopupMenu(this.activity, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(0, R.string.play, 1, R.string.play);
        menu.add(0, R.string.play_next, 1, R.string.play_next);
        menu.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        menu.add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menu.add(0, R.string.share, 1, R.string.share);
        menu.add(0, R.string.delete, 1, R.string.delete);
        menu.add(0, R.string.details, 1, R.string.details);
        menu.add(0, R.string.go_album, 1, R.string.go_album);
        menu.add(0, R.string.go_artist, 1, R.string.go_artist);
        menu.add(0, R.string.ringtone, 1, R.string.ringtone);
        menu.add(0, R.string.action_search, 1, R.string.action_search);
        if (!MenuUtils.showMenuSafely(this.activity, popupMenu)) {
            return;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Most actions are forwarded to the host activity; blacklisting is handled here by
                // storing the song through AppSettings and then removing it from the adapter
                // directly, without a reload. Every branch returns false.
                switch (menuItem.getItemId()) {
                    case R.string.action_search:
                        ((PlayQueueActivity) SongsFragment.this.activity).searchSong(song);
                        break;
                    case R.string.add_to_blacklist:
                        AppSettings.getInstance2(SongsFragment.this.activity).addToBlacklist(song, SongsFragment.this.activity, false);
                        SongsFragment.this.songAdapter.removeSong(song);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistActions.addSongToPlaylist(SongsFragment.this.activity, song.getSongId());
                        break;
                    case R.string.add_to_queue:
                        ((PlayQueueActivity) SongsFragment.this.activity).enqueueSong(song, 2, 2);
                        break;
                    case R.string.delete:
                        ((PlayQueueActivity) SongsFragment.this.activity).deleteSong(song);
                        break;
                    case R.string.details:
                        ((PlayQueueActivity) SongsFragment.this.activity).showSongDetails(song);
                        break;
                    case R.string.go_album:
                        ((PlayQueueActivity) SongsFragment.this.activity).goToAlbum(song);
                        break;
                    case R.string.go_artist:
                        ((PlayQueueActivity) SongsFragment.this.activity).goToArtist(song);
                        break;
                    case R.string.play:
                        ((PlayQueueActivity) SongsFragment.this.activity).playSong(song);
                        break;
                    case R.string.play_next:
                        ((PlayQueueActivity) SongsFragment.this.activity).enqueueSong(song, 1, 1);
                        break;
                    case R.string.ringtone:
                        ((PlayQueueActivity) SongsFragment.this.activity).setAsRingtone(SongsFragment.this.activity, song);
                        break;
                    case R.string.share:
                        ((PlayQueueActivity) SongsFragment.this.activity).shareSong(song);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // The loader's data is no longer valid, so rows built from it are cleared.
        PlayQueueAdapter playQueueAdapter = this.songAdapter;
        if (playQueueAdapter != null) {
            playQueueAdapter.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Covers the case where onCreateView ran before an activity was attached and so skipped
        // setup.
        if (this.activity == null) {
            setupScrollBar();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.song_sort_by, menu);
        menuInflater.inflate(R.menu.view_as, menu);
        // The inflated menus may include an up item, which stays hidden in this list.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView and recyclerView must be set before setupScrollBar, which uses both.
        this.rootView = layoutInflater.inflate(R.layout.fragment_recyclerview, viewGroup, false);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.songslist);
        if (getActivity() != null) {
            setupScrollBar();
        }
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // The receiver must already have been registered by setupScrollBar, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. activity is reset so that a later onActivityCreated runs setup again.
        LoaderManager.getInstance(this).destroyLoader(0);
        this.activity.unregisterReceiver(this.playerReceiver);
        this.activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each sort entry stores a column order and reloads; A to Z and default both use
        // title_key, and DESC reverses the order. The layout entries store song_layout as 1 for
        // cards or 0 for simple and then rebuild the adapter, and any other id goes to the
        // superclass.
        switch (menuItem.getItemId()) {
            case R.id.menu_sort_by_album:
                sortBy("album");
                return true;
            case R.id.menu_sort_by_album_za:
                sortBy("album DESC");
                return true;
            case R.id.menu_sort_by_artist:
                sortBy("artist");
                return true;
            case R.id.menu_sort_by_artist_za:
                sortBy("artist DESC");
                return true;
            case R.id.menu_sort_by_az:
                sortBy("title_key");
                return true;
            case R.id.menu_sort_by_default:
                sortBy("title_key");
                return true;
            case R.id.menu_sort_by_duration:
                sortBy("duration DESC");
                return true;
            case R.id.menu_sort_by_filename:
                sortBy("_data");
                return true;
            case R.id.menu_sort_by_year:
                sortBy("year DESC");
                return true;
            case R.id.menu_sort_by_za:
                sortBy("title_key DESC");
                return true;
            case R.id.menu_view_as_cards:
                AppSettings.getInstance2(this.activity).putInt("song_layout", 1);
                refreshAdapter();
                return true;
            case R.id.menu_view_as_simple:
                AppSettings.getInstance2(this.activity).putInt("song_layout", 0);
                refreshAdapter();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
