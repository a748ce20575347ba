/*
 * Shows media-store search results for a text query and turns a chosen result into playback or a
 * browser screen. The query arrives as the SearchManager.QUERY intent extra or from the toolbar
 * SearchView. Each change is stored in the query field and loader 0 is restarted; onCreateLoader
 * builds the search URI from that field, so the field must be set before any restart. Finished
 * cursors pass through showResults into SearchAdapter, which binds artist, album and song rows
 * differently by MIME type. Taps on a row and on its option button go to onItemClick and
 * ContextMenuHandler, which hand song id arrays to the bound music service through enqueue.
 */
package us.syvitro.marine.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.prompt.ActivityLauncher;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.ThemeSettings;

import java.util.Arrays;
import java.util.Locale;

import us.syvitro.marine.R;
import us.syvitro.marine.loader.SongCursorLoader;
import us.syvitro.marine.helpers.PlaylistActions;
import us.syvitro.marine.service.IMusicService;

/**
 * The activity is its own loader callback, scroll listener, query listener and item click
 * listener, so all four entry points share the query, adapter and grid fields below.
 */
public class LegacySearchActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    /**
     * Current search text, never null once onCreate has run. It is the only input onCreateLoader
     * reads, and it also feeds the toolbar subtitle.
     */
    private String query;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onQueryTextSubmit checks it.
     */
    private SearchView searchView;
    /**
     * Receives each loaded cursor; changeCursor on it closes the cursor it replaces.
     */
    private SearchAdapter resultsAdapter;
    private GridView gridView;
    /**
     * Starting queue index used by the background task in onItemClick before it finds the first
     * song row.
     */
    public static final int initialPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create main activity layout
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The grid layout supplies the grid_base view and the empty text view that showResults
        // uses.
        setContentView(R.layout.grid_base);

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setUpToolbar();
        setUpTheme();
        setUpBackground();
        setUpControls();

        // Initialize the query
        final String queryString = getIntent().getStringExtra(SearchManager.QUERY);
        // A missing or empty extra becomes an empty string, the same rule onNewIntent applies, so
        // the field is never null when the loader encodes it.
        query = TextUtils.isEmpty(queryString) ? "" : queryString;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set support actionbar properties
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The subtitle shows the query that produced the current results.
            actionBar.setSubtitle(query);
        }

        // Initialize GridView contents
        resultsAdapter = new SearchAdapter(this, new ContextMenuHandler());
        // Highlight characters are set before the adapter is attached, so the first bound rows
        // already use them.
        resultsAdapter.setQueryHighlight(query);
        gridView = (GridView) findViewById(R.id.grid_base);
        gridView.setAdapter(resultsAdapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        // A one-column grid lays the results out as a plain vertical list. The loader started next
        // calls onCreateLoader, which reads the query set above.
        gridView.setNumColumns(1);

        // Start the loader for the data we're trying to find
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item's action view is the SearchView; this activity listens to its text so
        // results update while typing.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Gives the SearchView the searchable configuration the system holds for this activity's
        // component.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search delivered to this running instance replaces the query. Restarting loader 0
        // drops the old load and builds a new one from the updated field.
        final String queryString = intent.getStringExtra(SearchManager.QUERY);
        query = TextUtils.isEmpty(queryString) ? "" : queryString;

        // Set query highlighting
        resultsAdapter.setQueryHighlight(query);

        // Restart the loader with the new query
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // The toolbar's up arrow just closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a loader result to the adapter. A null, closed or zero-row cursor installs the
     * empty-state text as the grid's empty view and clears the adapter; any other cursor is shown
     * as it is.
     */
    public void showResults(final Cursor c) {
        if (c == null || c.isClosed() || c.getCount() <= 0) {
            // No results to show, so show the Empty view
            final TextView tv = (TextView) findViewById(R.id.empty);
            tv.setText(getString(R.string.empty_search));
            tv.setTextColor(getPrimaryTextColor());
            gridView.setEmptyView(tv);
            // Passing null also closes any cursor the adapter held before, so the grid falls back
            // to the empty view.
            resultsAdapter.changeCursor(null);
        } else {
            // We have results to display
            resultsAdapter.changeCursor(c);
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {


        // An empty box is ignored and false is returned, so clearing the text keeps the last
        // results on screen instead of running a blank search.
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        query = TextUtils.isEmpty(s) ? "" : s;
        // Each keystroke updates the highlight and restarts the loader, so results follow the text
        // as it is typed.
        resultsAdapter.setQueryHighlight(s);

        getSupportLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting an empty query does nothing and returns false.
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        if (searchView != null) {
            // Hiding the keyboard and clearing focus after a submit leaves the whole result list
            // visible.
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            searchView.clearFocus();
        }

        // The subtitle uses the query field, which onQueryTextChange has already set from the
        // typed text.
        getSupportActionBar().setSubtitle(query);

        return true;
    }

    /**
     * Cursor adapter for the mixed result rows. One row layout is chosen by theme, and bindView
     * fills it according to the row's MIME type column.
     */
    private static final class SearchAdapter extends CursorAdapter {
        private final us.syvitro.marine.viewholders.TextHighlighter textHighlighter;
        private  final us.syvitro.marine.image.ImageLoader artworkLoader;
        private ResultClickListener clickListener;
        /**
         * Upper-case query characters used for highlighting, or null when there is no query.
         */
        private char[] queryChars;
        /**
         * Row layout picked once in the constructor from the dark-theme setting; a theme change
         * needs a new adapter.
         */
        private int layoutResId;



        public SearchAdapter(final AppCompatActivity context,  ResultClickListener clickListener) {
            // Starts with no cursor because the loader supplies one later; false turns off the
            // adapter's own requery handling.
            super(context, null, false);

            // This is used to load images within list items as the user scrolls
            artworkLoader = us.syvitro.marine.image.ImageLoader.getInstance(context);
            textHighlighter = new us.syvitro.marine.viewholders.TextHighlighter(context);
            this.clickListener = clickListener;


            if (ThemeSettings.getInstance().darkTheme) {
                layoutResId = R.layout.search_list_item_dark;
            } else {
                layoutResId = R.layout.search_list_item_light;
            }
        }

        /**
         * Row ids come from the cursor's _id column, which the loader projection includes.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            // Recycled row views carry their ResultViewHolder in the tag, so child views are
            // looked up once per view.
            us.syvitro.marine.viewholders.ResultViewHolder holder = (us.syvitro.marine.viewholders.ResultViewHolder) convertView.getTag();

            if (holder == null) {
                // Got a null viewholder, so let's make a new one
                holder = new us.syvitro.marine.viewholders.ResultViewHolder(convertView);
                convertView.setTag(holder);
            }
            final String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

            // Without a MIME type the row can't be classified
            if (TextUtils.isEmpty(mimeType)) {
                // Rows without a MIME type get placeholder text, and binding stops before any
                // image load or highlighting.
                holder.titleView.setText("Unknown");
                holder.subtitleView.setText("Unknown");
                return;
            }

            if (mimeType.equals("artist")) {
                // Artist images are cropped to fill the view, while album and song art is
                // stretched with FIT_XY.
                holder.albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Artists._ID));

                // The listener is replaced on every bind because views are recycled, so the
                // captured id and mimeType belong to this row only. The cast relies on onCreate
                // passing a ContextMenuHandler to the constructor.
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ContextMenuHandler) clickListener).showItemMenu(v, id, mimeType);
                    }
                });

                final String artistName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                holder.titleView.setText(artistName);
                // For artist rows the extra columns data1 and data2 hold the numbers shown as
                // album and song counts.
                final int albumCount = cursor
                        .getInt(cursor
                                .getColumnIndex("data1"));
                final int trackCount = cursor
                        .getInt(cursor
                                .getColumnIndex("data2"));
                // The two counts are formatted with plural resources and joined with a vertical
                // bar.
                holder.subtitleView.setText(MediaQuery.formatQuantity(context, R.plurals.Nalbums, albumCount)
                        + " | "
                        + MediaQuery.formatQuantity(context, R.plurals.Nsongs, trackCount));

                // Load the image
                artworkLoader.loadWithPlaceholder(holder.albumArt, ActivityLauncher.buildArtistKey(id, artistName), 3, artistName);

                // Finally, highlight the query in the text
                textHighlighter.highlight(holder.titleView, artistName, queryChars);
            } else if (mimeType.equals("album")) {
                holder.albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));

                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ContextMenuHandler) clickListener).showItemMenu(v, id, mimeType);
                    }
                });

                final String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                holder.titleView.setText(albumName);
                final String artistName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Albums.ARTIST));
                holder.subtitleView.setText(artistName);



                artworkLoader.loadWithPlaceholder(holder.albumArt, ActivityLauncher.buildAlbumKey(ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), id).toString(),
                        albumName, artistName), 2, albumName);

                // Highlight the album name
                textHighlighter.highlight(holder.titleView, albumName, queryChars);
            } else if (mimeType.startsWith("audio/") || mimeType.equals("application/ogg")
                    || mimeType.equals("application/x-ogg")) {
                // Song rows show the title, with album and artist joined in the subtitle.
                holder.albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                final String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                holder.titleView.setText(trackName);
                final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ContextMenuHandler) clickListener).showItemMenu(v, id, mimeType);
                    }
                });

                final String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                final String artistName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.ARTIST));
                holder.subtitleView.setText(albumName + " | "
                        + artistName);

                // The song image key is built by concatenation: id 7, artist A and album B give
                // customtrack:;2;7;A;B.
                artworkLoader.loadWithPlaceholder(holder.albumArt, "customtrack:;2;"+
                        id+";"+artistName+ ";" + albumName, 1, trackName);

                // Highlight the track name
                textHighlighter.highlight(holder.titleView, trackName, queryChars);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            // Every row inflates the same theme-chosen layout; its holder is attached later in
            // bindView.
            return LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }

        /**
         * Lets the activity pause image work during scrolling and resume it afterwards.
         */
        public void setImageLoadingPaused(final boolean pause) {
            if (artworkLoader != null)
                if (pause)
                    artworkLoader.pauseLoads();
                else
                    artworkLoader.resumeLoads();
        }

        /**
         * Stores the query as upper-case characters in the device locale, so "beat" becomes B, E,
         * A, T. An empty or null query turns highlighting off.
         */
        public void setQueryHighlight(final CharSequence query) {
            if (!TextUtils.isEmpty(query))
                queryChars = query.toString().toUpperCase(Locale.getDefault()).toCharArray();
            else
                queryChars = null;
        }

        //Click listener
        public interface ResultClickListener {
        }
    }

    /**
     * Builds the search from the query field alone; id and args are not read. Uri.encode escapes
     * the text, so "rock & roll" becomes rock%20%26%20roll in the path.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Uri uri = Uri.parse("content://media/external/audio/search/fancy/" + Uri.encode(query));
        // The projection covers every column that bindView and onItemClick read, including data1
        // and data2 for artist counts and _id for stable ids.
        final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE
                , MediaStore.Audio.Media.ALBUM_ID, "data1",
                "data2"};
        // Only rows flagged as music are requested.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";


        return new SongCursorLoader(this, uri, projection, selection, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // Results go through showResults, which handles the empty case.
        showResults(cursor);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset so the old data is released.
        resultsAdapter.changeCursor(null);
    }

    /**
     * Artist and album taps open their browser screens. Any other row sends the song ids in the
     * results, with the tapped song's index, to the music service and then closes search.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        final Cursor c = resultsAdapter.getCursor();
        // Moves the adapter's cursor to the tapped row. A position outside the cursor leaves it
        // before the first row or after the last, and the tap is ignored.
        c.moveToPosition(position);
        if (c.isBeforeFirst() || c.isAfterLast()) {
            return;
        }
        final String mimeType = c.getString(c.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
        if ("artist".equals(mimeType)) {
            ActivityLauncher.openArtistBrowser(this,
                    c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST)),
                    c.getLong(c.getColumnIndex(MediaStore.Audio.Artists._ID)));
        } else if ("album".equals(mimeType)) {
            // Album taps pass the artist name, album name and album id, in that order.
            ActivityLauncher.openAlbumBrowser(this, c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ARTIST)),
                    c.getString(c
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
                    c.getLong(c.getColumnIndex(MediaStore.Audio.Albums._ID)));
        } else {
            try {
                // Negative positions or ids skip queuing.
                if (position >=0 && id >=0) {
                    // The song list is built on a pool thread so a long result cursor does not
                    // block the UI; onPostExecute then runs on the main thread.
                    new AsyncTask<Cursor, Void, long[]>() {
                        // Index of the tapped row within the returned id array.
                        int startIndex = initialPosition;
                        @Override
                        protected long[] doInBackground(Cursor... cursor) {
                            long[] ret = null;
                            try {
                                Cursor mCursor = cursor[0];
                                // Rewinds to before the first row so the scan covers the whole
                                // cursor, whatever row the tap moved it to.
                                mCursor.moveToPosition(-1);
                                int index = 0;
                                while (mCursor.moveToNext()) {
                                    String mimeType = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                                    // Only song rows are collected; artist and album rows are
                                    // skipped.
                                    if(!TextUtils.isEmpty(mimeType) && (mimeType.startsWith("audio/") || mimeType.equals("application/ogg") || mimeType.equals("application/x-ogg"))) {
                                        if (ret == null) {
                                            // The array is sized from the first song row to the
                                            // end of the cursor. With rows artist, album, song,
                                            // song and a tap at position 3, the first song is at
                                            // 2, so the array holds 4 - 2 = 2 ids and startIndex
                                            // is 3 - 2 = 1.
                                            ret = new long[mCursor.getCount() - mCursor.getPosition()];
                                            startIndex = position - mCursor.getPosition();
                                        }
                                        ret[index] = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                        index++;
                                    }
                                }

                                mCursor.close();
                                // only the audio rows were stored
                                if (ret != null && index < ret.length) {
                                    // If non-song rows follow the first song, fewer ids were
                                    // stored than the array holds, so the unused zero entries at
                                    // the end are cut off.
                                    ret = Arrays.copyOf(ret, index);
                                }

                            } catch (Exception ex) {
                                // On any failure the error is logged and ret is returned as it
                                // stood, which may be null.
                                ex.printStackTrace();
                            }
                            return ret;
                        }

                        @Override
                        protected void onPostExecute(long[] ret) {
                            super.onPostExecute(ret);
                            // When no song ids were collected, only the tapped row's id is queued,
                            // and start index 0 points at it.
                            if (ret == null) {
                                ret = new long[]{id};
                                startIndex = 0;
                            }

                            // The service reference is read once on the main thread; if it is null
                            // nothing is queued.
                            IMusicService mService = musicService;
                            if (mService != null) {
                                try {
                                // Passes action code 0 with the computed start index, the same
                                // code the Play menu entry uses.
                                mService.enqueue(ret, 0, startIndex);
                                } catch (final RemoteException ignored) {
                                }
                            }
                            // The activity closes after this step whether or not anything was
                            // queued.
                            finish();
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and handles the option menu for each row; the row's id and MIME type decide which
     * query supplies the song ids.
     */
    public class ContextMenuHandler implements SearchAdapter.ResultClickListener {
        public void showItemMenu(View v, final long id, final String mimeType) {
            PopupMenu menu = new PopupMenu(LegacySearchActivity.this, v);
            Menu m = menu.getMenu();
            // Each item uses its string resource as both its id and its title, so the click
            // handler switches on R.string values.
            m.add(0, R.string.play, 1, R.string.play);
            m.add(0, R.string.play_next, 1, R.string.play_next);
            m.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
            m.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
            // Shuffle is offered only for artist and album rows.
            if (mimeType.equals("artist") || mimeType.equals("album")) {
                m.add(0, R.string.shuffle_all, 1, R.string.shuffle_all);
            }
            // If the popup cannot be shown, no click listener is attached.
            if (!MenuUtils.showMenuSafely(LegacySearchActivity.this, menu)) {
                return;

            }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Artist rows expand to all songs of the artist before queuing.
                                if (mimeType.equals("artist")) {
                                    switch (item.getItemId()) {

                                        case R.string.play: {
                                            // Each entry passes its own pair of codes to enqueue:
                                            // play 0,0, play next 1,1, add to queue 2,2 and
                                            // shuffle 3,0.
                                            long[] list = MediaQuery.getSongIdsByArtistId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 0, 0);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        case R.string.play_next: {
                                            long[] list = MediaQuery.getSongIdsByArtistId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 1, 1);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        case R.string.add_to_queue: {
                                            long[] list = MediaQuery.getSongIdsByArtistId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 2, 2);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        case R.string.add_to_playlist:
                                            // Playlist additions go through PlaylistActions, which
                                            // takes the artist id directly instead of a song list.
                                            PlaylistActions.addArtistToPlaylist(LegacySearchActivity.this, id);
                                            return true;

                                        case R.string.shuffle_all: {
                                            long[] list = MediaQuery.getSongIdsByArtistId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 3, 0);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        default:
                                            break;
                                    }
                                } else if (mimeType.equals("album")) {
                                    // Album rows follow the same pattern, with song ids looked up
                                    // by album.
                                    switch (item.getItemId()) {

                                        case R.string.play: {
                                            long[] list = MediaQuery.getSongIdsByAlbumId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 0, 0);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        case R.string.play_next: {
                                            long[] list = MediaQuery.getSongIdsByAlbumId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 1, 1);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        case R.string.add_to_queue: {
                                            long[] list = MediaQuery.getSongIdsByAlbumId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 2, 2);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        case R.string.add_to_playlist:
                                            PlaylistActions.addAlbumToPlaylist(LegacySearchActivity.this, id);
                                            return true;

                                        case R.string.shuffle_all: {
                                            long[] list = MediaQuery.getSongIdsByAlbumId(LegacySearchActivity.this, id);
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 3, 0);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            return true;
                                        }

                                        default:
                                            break;
                                    }
                                } else if (mimeType.startsWith("audio/") || mimeType.equals("application/ogg") || mimeType.equals("application/x-ogg")) {
                                    // Song rows queue a one-element array holding the song's own
                                    // id.
                                    switch (item.getItemId()) {

                                        case R.string.play: {
                                            long[] list = {id};
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 0, 0);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            // Song cases break instead of returning, so they end
                                            // at the return false below.
                                            break;
                                        }

                                        case R.string.play_next: {
                                            long[] list = {id};
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 1, 1);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            break;
                                        }

                                        case R.string.add_to_queue: {
                                            long[] list = {id};
                                            IMusicService service = musicService;
                                            if (service != null) {
                                                try {
                                                    service.enqueue(list, 2, 2);
                                                } catch (final RemoteException ignored) {
                                                }
                                            }
                                            break;
                                        }

                                        case R.string.add_to_playlist:
                                            PlaylistActions.addSongToPlaylist(LegacySearchActivity.this, id);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                // False is the result for song items and for any item id not
                                // handled above.
                                return false;
                            }
                        });
        }
    }

    /**
     * Nothing is done per scroll; only changes of scroll state matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses while the list is dragged or flung and resumes once it settles, so
        // image work does not compete with scrolling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            resultsAdapter.setImageLoadingPaused(true);
        } else {
            resultsAdapter.setImageLoadingPaused(false);
        }
    }
}
