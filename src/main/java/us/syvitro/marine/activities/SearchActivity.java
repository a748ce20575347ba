/*
 * Runs a LibrarySearchLoader over the query field and shows its mixed results through a
 * SearchAdapter. onCreate starts loader 0 directly when the SearchManager.QUERY extra is
 * non-empty. New intents and the toolbar SearchView go through search(), which stores the text and
 * restarts the loader; onCreateLoader then reads the query field. Each finished load builds a
 * fresh adapter, stores the song count in the static field and shows the query as the subtitle.
 * Row taps and the row button branch on the item's runtime type.
 */
package us.syvitro.marine.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.holder.ClickableViewHolder;
import app.model.Album;
import app.model.Artist;
import app.model.Playlist;
import app.model.Song;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.SearchAdapter;
import us.syvitro.marine.loader.LibrarySearchLoader;
import us.syvitro.marine.model.ItemList;

/**
 * Library search: songs, albums, artists and playlists matching the query (SearchManager.QUERY
 * extra or the toolbar search field). Tap plays a song or opens the album, artist or playlist;
 * the row button shows the play / queue / playlist menu.
 */
public class SearchActivity extends BaseMusicServiceActivity implements LoaderManager.LoaderCallbacks<Object>,
        ClickableViewHolder.ItemActionListener, SearchView.OnQueryTextListener {

    /** Number of song rows in the last results. */
    static int songCount;

    /**
     * Read by onCreateLoader, so it must be set before the loader is started or restarted.
     */
    private String query = "";
    private SearchAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        setUpControls();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String extra = getIntent().getStringExtra(SearchManager.QUERY);
        // A null or empty extra becomes "".
        query = TextUtils.isEmpty(extra) ? "" : extra;
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is attached at once, so the list has an adapter before any results
        // arrive.
        adapter = new SearchAdapter(this, new ArrayList<Object>(), this);
        recyclerView.setAdapter(adapter);
        // With no query, no loader is started; the first toolbar search creates one through
        // restartLoader.
        if (!TextUtils.isEmpty(query)) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String extra = intent.getStringExtra(SearchManager.QUERY);
        search(TextUtils.isEmpty(extra) ? "" : extra);
    }

    private void search(String text) {
        query = text;
        // restartLoader creates loader 0 if it does not exist yet, and otherwise replaces it, so
        // the new query is used.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
        // Shows the current query in the field without submitting it.
        searchView.setQuery(query, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        search(text);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Clearing the field runs no search, and the previous results stay on screen.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Runs a search on every change of the text, not only on submit.
        search(text);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new LibrarySearchLoader(this, query);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        ItemList results = (ItemList) data;
        // Static, so the value is shared across instances and outlives this activity; it is
        // overwritten on every finished load.
        songCount = results.songCount;
        // Replaces the adapter from onCreate with one built on this result's items, and gives it
        // the query through setSearchQuery.
        adapter = new SearchAdapter(this, results.items, this);
        adapter.setSearchQuery(query);
        recyclerView.setAdapter(adapter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(query);
        }
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(results.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // The action depends only on the runtime type of the item at this position.
        Object item = adapter.items.get(position);
        if (item instanceof Song) {
            if (musicService != null) {
                try {
                    // Enqueues just this song with action 0 at position 0. Nothing happens while
                    // the service is unbound, and a RemoteException is swallowed.
                    musicService.enqueue(new long[]{((Song) item).getSongId()}, 0, 0);
                } catch (RemoteException ignored) {
                }
            }
        } else if (item instanceof Album) {
            Album album = (Album) item;
            ActivityLauncher.openAlbumBrowser(this, album.getArtist(), album.getAlbum(), album.getAlbumId());
        } else if (item instanceof Artist) {
            Artist artist = (Artist) item;
            ActivityLauncher.openArtistBrowser(this, artist.getName(), artist.getArtistId());
        } else if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            // Uses the same extra names that PlaylistTrackActivity reads, "playlist_id" and
            // "playlist".
            startActivity(new Intent(this, PlaylistTrackActivity.class)
                    .putExtra("playlist_id", playlist.getPlaylistId())
                    .putExtra("playlist", playlist.getName()));
        }
    }

    /** The row button: the item's menu. */
    @Override
    public void onItemAction(View view, int position) {
        Object item = adapter.items.get(position);
        // Playlists and any other row type get no menu.
        if (!(item instanceof Song || item instanceof Album || item instanceof Artist)) {
            return;
        }
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, R.string.play, Menu.NONE, R.string.play);
        popup.getMenu().add(Menu.NONE, R.string.play_next, Menu.NONE, R.string.play_next);
        popup.getMenu().add(Menu.NONE, R.string.add_to_queue, Menu.NONE, R.string.add_to_queue);
        popup.getMenu().add(Menu.NONE, R.string.add_to_playlist, Menu.NONE, R.string.add_to_playlist);
        // Shuffle all is offered for albums and artists but not for a single song.
        if (!(item instanceof Song)) {
            popup.getMenu().add(Menu.NONE, R.string.shuffle_all, Menu.NONE, R.string.shuffle_all);
        }
        // The listener receives the item itself, not its position.
        popup.setOnMenuItemClickListener(new SearchMenuListener(this, item));
        popup.show();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // A long press shows the same menu as the row button and always consumes the event.
        onItemAction(view, position);
        return true;
    }
}
