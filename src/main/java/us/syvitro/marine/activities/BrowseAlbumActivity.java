package us.syvitro.marine.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.AlbumListener;
import app.core.listener.ItemClickListener2;
import app.media.MediaQuery;
import app.model.Album;
import app.prompt.ActivityLauncher;
import lib.core.loaders.AlbumLoader;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.AlbumAdapter;
import us.syvitro.marine.helpers.PlaylistActions;

/**
 * An artist's albums (extras artist_id, artist). Tap opens the album's tracks; the toolbar menu
 * plays or queues all of the artist's songs, the row menu one album's.
 */
public class BrowseAlbumActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<List<Album>>, AlbumListener, ItemClickListener2 {

    long artistId;
    private String artistName;
    private AlbumAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        setUpControls();
        artistId = getIntent().getLongExtra("artist_id", -1);
        artistName = getIntent().getStringExtra("artist");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(artistName);
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(this, artistId, artistName);
    }

    @Override
    public void onLoadFinished(Loader<List<Album>> loader, List<Album> albums) {
        if (albums == null) {
            albums = new ArrayList<>();
        }
        adapter = new AlbumAdapter(this, albums, -1, this, this);
        recyclerView.setAdapter(adapter);
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Album>> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_options) {
            showOptions(this, recyclerView, new BrowseAlbumMenuListener(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The toolbar's options popup (R.menu.browse_popup) at its button, or at the list. */
    static void showOptions(AppCompatActivity activity, View list, PopupMenu.OnMenuItemClickListener listener) {
        View anchor = activity.findViewById(R.id.menu_options);
        PopupMenu popup = new PopupMenu(activity, anchor != null ? anchor : list);
        popup.getMenuInflater().inflate(R.menu.browse_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(listener);
        popup.show();
    }

    /** All of the artist's songs to a playlist. */
    void addAlbumsToPlaylist() {
        PlaylistActions.addArtistToPlaylist(this, artistId);
    }

    private static String albumName(Album album) {
        return album.getAlbum() != null ? album.getAlbum() : album.getAlbumArtUri();
    }

    @Override
    public void onItemClick(View view, int position) {
        Album album = adapter.getAlbum(position);
        ActivityLauncher.openAlbumBrowser(this, artistName, albumName(album), album.getAlbumId());
    }

    @Override
    public void onItemLongClick(View view, int position) {
        onItemMenu(view, adapter.getAlbum(position), position);
    }

    /** One album: play, play next, add to queue, add to playlist. */
    @Override
    public void onItemMenu(View view, final Album album, int position) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.browse_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                long[] ids = MediaQuery.getSongIdsByAlbumId(BrowseAlbumActivity.this, album.getAlbumId());
                try {
                    if (item.getItemId() == R.id.add_to_playlist) {
                        PlaylistActions.addAlbumToPlaylist(BrowseAlbumActivity.this, album.getAlbumId());
                    } else if (musicService != null) {
                        if (item.getItemId() == R.id.play) {
                            musicService.enqueue(ids, 0, 0);
                        } else if (item.getItemId() == R.id.play_next) {
                            musicService.enqueue(ids, 1, 1);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            musicService.enqueue(ids, 2, 2);
                        }
                    }
                } catch (RemoteException ignored) {
                }
                return true;
            }
        });
        popup.show();
    }
}
