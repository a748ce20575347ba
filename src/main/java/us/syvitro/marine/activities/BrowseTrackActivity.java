package us.syvitro.marine.activities;

import android.os.Bundle;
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
import us.syvitro.marine.adapter.TrackAdapter;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.helpers.PlaylistActions;

/**
 * The tracks of an album (extras album_id, album, artist), a folder (folder_path, folder) or a
 * smart playlist (playlist_id -2 last added, -3 most played, -4 recently played; playlist).
 * Tap plays the list from the row; the toolbar menu plays or queues the whole list.
 */
public class BrowseTrackActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<List<Song>>, ItemActionListener {

    /** What is shown: a title and its songs. */
    static class BrowseItem {
        final String title;
        List<Song> songs = new ArrayList<>();

        BrowseItem(String title) {
            this.title = title;
        }
    }

    BrowseItem currentItem;
    private TrackAdapter adapter;
    private RecyclerView recyclerView;
    private Long albumId;
    private Long playlistId;
    private String folderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        setUpControls();
        String title;
        if (getIntent().hasExtra("album_id")) {
            albumId = getIntent().getLongExtra("album_id", -1);
            title = getIntent().getStringExtra("album");
        } else if (getIntent().hasExtra("folder_path")) {
            folderPath = getIntent().getStringExtra("folder_path");
            title = getIntent().getStringExtra("folder");
        } else {
            playlistId = getIntent().getLongExtra("playlist_id", -2);
            title = getIntent().getStringExtra("playlist");
        }
        currentItem = new BrowseItem(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("artist"));
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new SongLoader(this, albumId, null, playlistId, null, folderPath, null);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> songs) {
        currentItem.songs = songs != null ? songs : new ArrayList<Song>();
        adapter = new TrackAdapter(this, currentItem.songs, null, playlistId != null ? playlistId : -1, musicService, this);
        recyclerView.setAdapter(adapter);
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(currentItem.songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
    }

    @Override
    protected void onMetaChanged() {
        if (adapter != null) {
            adapter.updateCurrentSong(this, musicService);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_options) {
            BrowseAlbumActivity.showOptions(this, recyclerView, new BrowseTrackMenuListener(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void addTracksToPlaylist() {
        PlaylistActions.addSongsToPlaylist(this, MediaQuery.songsToIdArray(currentItem.songs));
    }

    /** Queues the songs: (2, 2) to the end, (1, 1) next. */
    void enqueueSongs(int action, List<Song> songs, int position) {
        PlaybackUtils.enqueue(musicService, MediaQuery.songsToIdArray(songs), action, position);
    }

    /** Plays the songs from position. */
    void playSongs(int action, List<Song> songs, int position) {
        enqueueSongs(action, songs, position);
    }

    @Override
    public void onItemClick(View view, int position) {
        playSongs(0, currentItem.songs, position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /** Row menu: play, play next, add to queue, add to playlist. */
    @Override
    public void onItemMenuClick(View view, final Song song, int position) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, R.string.play, Menu.NONE, R.string.play);
        popup.getMenu().add(Menu.NONE, R.string.play_next, Menu.NONE, R.string.play_next);
        popup.getMenu().add(Menu.NONE, R.string.add_to_queue, Menu.NONE, R.string.add_to_queue);
        popup.getMenu().add(Menu.NONE, R.string.add_to_playlist, Menu.NONE, R.string.add_to_playlist);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                List<Song> one = new ArrayList<>();
                one.add(song);
                switch (item.getItemId()) {
                    case R.string.play:
                        playSongs(0, one, 0);
                        break;
                    case R.string.play_next:
                        enqueueSongs(1, one, 1);
                        break;
                    case R.string.add_to_queue:
                        enqueueSongs(2, one, 2);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistActions.addSongToPlaylist(BrowseTrackActivity.this, song.getSongId());
                        break;
                }
                return true;
            }
        });
        popup.show();
    }
}
