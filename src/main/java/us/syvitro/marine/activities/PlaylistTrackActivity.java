/*
 * Shows the songs of one playlist. They are loaded by a SongLoader keyed by the "playlist_id"
 * extra and held in a QueueAdapter, which is built on the first load and only refilled on later
 * loads. A broadcast with action "Main1.UPDATE_PLAYLIST_TRACK" restarts the loader unless a drag
 * is in progress. A finished drag and a removal both call PlaylistActions.refreshPlaylists. Row
 * taps, the row popup and the options menu all end in playSongs, which enqueues the adapter's
 * current items from the chosen position.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.ItemActionListener;
import app.core.loader.SongLoader;
import app.media.MediaQuery;
import app.model.Song;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.QueueAdapter;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;

/**
 * The tracks of a user playlist (extras playlist_id, playlist): tap plays the playlist from the
 * row, drag reorders it, swipe removes a track; the menu plays or queues it all and removes
 * duplicate tracks.
 */
public class PlaylistTrackActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<List<Song>>, ItemActionListener {

    /**
     * Set from the "playlist_id" extra, or -1 when the extra is absent. It is passed unchanged to
     * SongLoader and to the members URI.
     */
    Long playlistId;
    QueueAdapter queueAdapter;
    private RecyclerView recyclerView;
    /**
     * True between onTrackDragStarted and onTrackDragEnded. While it is set, update broadcasts are
     * ignored, so a reload cannot replace the list in the middle of a drag.
     */
    private boolean dragging = false;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!dragging) {
                // restartLoader discards the old result and queries the playlist again with the
                // same callbacks.
                LoaderManager.getInstance(PlaylistTrackActivity.this).restartLoader(0, null, PlaylistTrackActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        setUpControls();
        // Read before initLoader below, because onCreateLoader passes playlistId to the
        // SongLoader.
        playlistId = getIntent().getLongExtra("playlist_id", -1);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("playlist"));
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Unregistered only in onDestroy, so updates are handled for the whole lifetime of the
        // activity, including while it is in the background.
        registerReceiver(updateReceiver, new IntentFilter("Main1.UPDATE_PLAYLIST_TRACK"));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // Only the playlist id is set here; the other loader arguments are null.
        return new SongLoader(this, null, null, playlistId, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> songs) {
        // A null result is treated as an empty playlist, so the empty view below still appears.
        if (songs == null) {
            songs = new ArrayList<>();
        }
        // The listener and the drag-and-swipe helper are attached only on the first load; later
        // loads only swap the items.
        if (queueAdapter == null) {
            // The adapter gets a copy, so its reorders and removals do not change the loader's
            // list.
            queueAdapter = new QueueAdapter(this, new ArrayList<>(songs), musicService, this);
            queueAdapter.setListener(new PlaylistTrackItemListener(this));
            PlayQueueActivity.attachDragAndSwipe(recyclerView, queueAdapter);
        } else {
            queueAdapter.setItems(new ArrayList<>(songs));
        }
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
    }

    @Override
    protected void onMetaChanged() {
        if (queueAdapter != null) {
            // Lets the adapter mark the song now playing; before the first load the adapter is
            // null and nothing happens.
            queueAdapter.updateCurrentSong(this, musicService, recyclerView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist_track, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.remove_duplicates) {
            new DuplicateRemovalTask(this).execute();
            return true;
        }
        if (item.getItemId() == R.id.menu_options) {
            BrowseAlbumActivity.showOptions(this, recyclerView, new PlaylistTrackMenuListener(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Queues the songs: (2, 2) to the end, (1, 1) next. */
    void enqueueSongs(int action, List<Song> songs, int position) {
        PlaybackUtils.enqueue(musicService, MediaQuery.songsToIdArray(songs), action, position);
    }

    /** Plays the songs from position. */
    void playSongs(int action, List<Song> songs, int position) {
        // No logic of its own: play or queue is decided only by the action value, and every caller
        // here passes 0.
        enqueueSongs(action, songs, position);
    }

    void onTrackDragStarted(int position) {
        dragging = true;
    }

    void onTrackDragEnded(int position) {
        dragging = false;
        // The playlist views are refreshed once, after the drag ends, instead of on every move.
        PlaylistActions.refreshPlaylists(this);
    }

    /** Plays the playlist from the tapped row. */
    void onTrackClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && queueAdapter != null) {
            playSongs(0, queueAdapter.getItems(), position);
        }
    }

    /** Removes the row (the member at that play order; a song may be in the playlist more than once). */
    void removeTrack(int position) {
        if (queueAdapter == null || position < 0 || position >= queueAdapter.getItemCount()) {
            return;
        }
        // Member rows are sorted by PLAY_ORDER, so cursor position N matches adapter row N only
        // while the adapter's order matches the stored play order.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = getContentResolver().query(members, new String[]{MediaStore.Audio.Playlists.Members._ID},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cursor != null) {
            // Example: with members A, B, A at play orders 0, 1, 2, removing row 2 deletes the _ID
            // of the third entry and leaves the first A in place.
            if (cursor.moveToPosition(position)) {
                getContentResolver().delete(members, MediaStore.Audio.Playlists.Members._ID + "=?",
                        new String[]{String.valueOf(cursor.getLong(0))});
            }
            cursor.close();
        }
        // The adapter row is dropped whether or not a member row was deleted.
        queueAdapter.removeItem(position);
        PlaylistActions.refreshPlaylists(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Same action as onTrackClick, but the position comes straight from the adapter callback.
        playSongs(0, queueAdapter.getItems(), position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onItemMenuClick(View view, Song song, final int position) {
        PopupMenu popup = new PopupMenu(this, view);
        // The string resource ids double as menu item ids, so the click handler can compare
        // against R.string.play.
        popup.getMenu().add(Menu.NONE, R.string.play, Menu.NONE, R.string.play);
        popup.getMenu().add(Menu.NONE, R.string.remove, Menu.NONE, R.string.remove);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.string.play) {
                    playSongs(0, queueAdapter.getItems(), position);
                } else {
                    // Uses the position captured when the popup was built.
                    removeTrack(position);
                }
                return true;
            }
        });
        popup.show();
    }
}
