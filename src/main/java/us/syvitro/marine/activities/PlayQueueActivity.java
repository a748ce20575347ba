/*
 * Hosts the now-playing bottom sheet and the song actions the library calls. onCreate inflates
 * getLayoutRes(), then initNowPlaying finds the views, applies the now-playing settings and routes
 * every control button through onControlClicked. onMetaChanged is the central refresh: it reads
 * track, modes, duration and queue from musicService, rebuilds the art pager and queue list only
 * when the queue ids change, starts a blurred-art load when the playing id changes, and restarts
 * the progress loop. Queue edits update both adapters and the service, then store the service's
 * queue in shownQueue so the next refresh skips a rebuild. Direct service calls here catch and
 * ignore RemoteException.
 */
package us.syvitro.marine.activities;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.listener.ItemActionListener;
import app.media.AppSettings;
import app.media.DurationFormatter;
import app.media.MediaQuery;
import app.media.MenuUtils;
import app.model.Album;
import app.model.Song;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.AlbumArtPagerAdapter;
import us.syvitro.marine.adapter.QueueAdapter;
import us.syvitro.marine.helpers.PlaybackUtils;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.loader.BlurDrawableLoader;
import us.syvitro.marine.model.NamePair;
import us.syvitro.marine.model.TransitionHolder;

/**
 * A screen with the now-playing panel at its bottom: collapsed it shows the current track with
 * play/next, expanded the album art of every queue entry (swipe to change track), the controls,
 * the progress and the queue (tap to play, drag to move, swipe to remove, menu per song).
 * The now-playing settings place the art and choose the panel's background: 0 and 1 the playing
 * track's art blurred, cross-faded at each track change; 2 the panel's plain colour.
 * It also carries the song actions the library lists call on their host.
 */
public class PlayQueueActivity extends BaseMusicServiceActivity implements AlbumArtPagerAdapter.PlayerCallback,
        ItemActionListener, ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener,
        LoaderManager.LoaderCallbacks<Object> {

    SlidingPanel slidingPanel;
    SeekBar progressBar;
    TextView positionText;
    RecyclerView recyclerView;
    QueueAdapter queueAdapter;
    private TextView totalText;
    private TextView titleText;
    private TextView artistText;
    private TextView miniTitleText;
    private TextView miniArtistText;
    private ImageButton playButton;
    private ImageButton miniPlayButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ViewPager albumArtPager;
    private AlbumArtPagerAdapter albumArtAdapter;
    /**
     * Queue ids the pager and list were last built from. updateQueue compares against them to skip
     * rebuilding, and moves and removals refresh them so their own edits do not trigger a rebuild.
     */
    private long[] shownQueue;
    private View panel;
    /**
     * True for background settings 0 and 1. onMetaChanged then loads the playing art for a blurred
     * background.
     */
    private boolean blurredArt;
    /**
     * Audio id whose art was last requested, -1 before any. The load callbacks compare against it
     * to drop results for a track that has since changed.
     */
    private long blurredId = -1;
    /**
     * Handed to the loader through onCreateLoader, since restartLoader is called with no
     * arguments.
     */
    private Bitmap playingArt;
    /**
     * While a queue row is dragged, onMetaChanged leaves the list alone so a refresh cannot
     * replace items under the finger.
     */
    private boolean dragging = false;
    private final Handler handler = new Handler();
    /**
     * Runs one progress update, then reposts itself every 500 ms only while the service reports
     * playing. When paused the chain stops until onMetaChanged posts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            new PlayQueueProgressRunnable(PlayQueueActivity.this).run();
            if (PlaybackUtils.isPlaying(musicService)) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Overridable so a subclass can supply another layout, which must still hold every view id
     * that initNowPlaying looks up.
     */
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        setUpControls();
        // Must run after initToolbar, because the sheet margin below reads the toolbar's layout
        // height.
        initNowPlaying();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending progress updater, and any other queued message, so nothing runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initNowPlaying() {
        panel = findViewById(R.id.now_playing_panel);
        // BottomSheetBehavior.from throws unless the panel is a child of a CoordinatorLayout with
        // a bottom-sheet behaviour.
        slidingPanel = new SlidingPanel(BottomSheetBehavior.from(panel));
        View miniPlayer = findViewById(R.id.mini_player);
        // swipe up / down opens / closes the panel, a tap opens it
        GestureDetector detector = new GestureDetector(this, new PlayQueueSlideListener(this) {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                openNowPlaying();
                return true;
            }
        });
        // The touch listener feeds the mini player's touches to the detector, which turns taps and
        // flings into panel moves.
        miniPlayer.setOnTouchListener(new PlayQueueTouchListener(this, detector));
        miniTitleText = (TextView) findViewById(R.id.mini_title);
        miniArtistText = (TextView) findViewById(R.id.mini_artist);
        miniPlayButton = (ImageButton) findViewById(R.id.mini_play);
        titleText = (TextView) findViewById(R.id.txt_track_name);
        artistText = (TextView) findViewById(R.id.txt_artist_name);
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        positionText = (TextView) findViewById(R.id.txt_position);
        totalText = (TextView) findViewById(R.id.txt_duration);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        shuffleButton = (ImageButton) findViewById(R.id.btn_shuffle);
        repeatButton = (ImageButton) findViewById(R.id.btn_repeat);
        albumArtPager = (ViewPager) findViewById(R.id.album_art_pager);
        recyclerView = (RecyclerView) findViewById(R.id.queue_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar.setOnSeekBarChangeListener(this);
        albumArtPager.addOnPageChangeListener(this);
        AppSettings settings = AppSettings.getInstance2(this);
        // Background setting: 0 and 1 blur the playing art, 2 keeps the panel's plain colour.
        int background = settings.getBackgroundInt("free");
        blurredArt = background != 2;
        // Example: background 1 with the margin preference on gives the pager the space_10dp
        // margin on all four sides. Background 0 or 2 with art below the toolbar instead shortens
        // the sheet.
        if (background == 1 && settings.getBooleanPref("margin_album_art", false)) {
            int margin = getResources().getDimensionPixelSize(R.dimen.space_10dp);
            ((ViewGroup.MarginLayoutParams) albumArtPager.getLayoutParams()).setMargins(margin, margin, margin, margin);
        } else if (background != 1 && settings.isAlbumArtBelowToolbar("free")) {
            // the sheet, shorter by the toolbar's height, opens below the toolbar
            ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin = toolbar.getLayoutParams().height;
        }

        // One listener serves all seven buttons; onControlClicked tells them apart by view id.
        View.OnClickListener controls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClicked(v.getId());
            }
        };
        playButton.setOnClickListener(controls);
        miniPlayButton.setOnClickListener(controls);
        shuffleButton.setOnClickListener(controls);
        repeatButton.setOnClickListener(controls);
        findViewById(R.id.btn_next).setOnClickListener(controls);
        findViewById(R.id.btn_prev).setOnClickListener(controls);
        findViewById(R.id.mini_next).setOnClickListener(controls);
    }

    private void onControlClicked(int id) {
        // Before the service binds, taps on the controls do nothing.
        if (musicService == null) {
            return;
        }
        try {
            if (id == R.id.btn_play || id == R.id.mini_play) {
                if (musicService.isPlaying()) {
                    musicService.pause();
                } else {
                    musicService.play(true);
                }
            } else if (id == R.id.btn_next || id == R.id.mini_next) {
                musicService.next();
            } else if (id == R.id.btn_prev) {
                musicService.prev();
            } else if (id == R.id.btn_shuffle) {
                // Toggles shuffle: 0 becomes 1, and any other mode becomes 0.
                musicService.setShuffleMode(musicService.getShuffleMode() == 0 ? 1 : 0);
            } else if (id == R.id.btn_repeat) {
                // Cycles repeat 0 → 1 → 2 → 0. onMetaChanged shows mode 2 with the repeat-one icon
                // and dims mode 0.
                musicService.setRepeat((musicService.getRepeatMode() + 1) % 3);
            }
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded panel before any other back handling.
        if (slidingPanel != null && slidingPanel.isPanelExpanded()) {
            slidingPanel.collapsePanel();
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onMetaChanged() {
        // slidingPanel stays null until initNowPlaying has run, so an early metadata event is
        // ignored.
        if (musicService == null || slidingPanel == null) {
            return;
        }
        try {
            String track = musicService.getTrackName();
            String artist = musicService.getArtistName();
            boolean playing = musicService.isPlaying();
            titleText.setText(track);
            artistText.setText(artist);
            miniTitleText.setText(track);
            miniArtistText.setText(artist);
            int playIcon = playing ? R.drawable.ic_pause_white : R.drawable.ic_play_white;
            playButton.setImageResource(playIcon);
            miniPlayButton.setImageResource(playIcon);
            shuffleButton.setAlpha(musicService.getShuffleMode() == 0 ? 0.5f : 1f);
            int repeat = musicService.getRepeatMode();
            repeatButton.setImageResource(repeat == 2 ? R.drawable.ic_repeat_one_white : R.drawable.ic_repeat_white);
            repeatButton.setAlpha(repeat == 0 ? 0.5f : 1f);
            // The service's duration becomes the seek bar's maximum, so bar positions passed to
            // seek are in the service's unit.
            int duration = (int) musicService.duration();
            progressBar.setMax(duration);
            totalText.setText(DurationFormatter.formatDuration(duration));
            // Hides the mini player when no track is loaded, as a negative audio id signals.
            findViewById(R.id.mini_player).setVisibility(musicService.getAudioId() < 0 ? View.GONE : View.VISIBLE);
            // Skipped mid-drag; onQueueDragEnded calls back here to catch up.
            if (!dragging) {
                updateQueue(musicService.getQueue(), musicService.getQueuePosition());
            }
            // Art is reloaded only when the playing id changes. Pausing and resuming keeps the
            // same id, so no new blur starts.
            if (blurredArt && musicService.getAudioId() >= 0 && musicService.getAudioId() != blurredId) {
                blurredId = musicService.getAudioId();
                loadPlayingArt(blurredId, queueAdapter.getItem(musicService.getQueuePosition()));
            }
        } catch (RemoteException ignored) {
        }
        // Removing before posting keeps a single updater chain, however often metadata changes
        // arrive.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void updateQueue(long[] ids, int position) {
        // Arrays.equals compares contents. Example: the same ids in the same order skip the
        // rebuild, and only the position and the highlighted row are updated.
        if (!Arrays.equals(ids, shownQueue)) {
            shownQueue = ids;
            List<Song> songs = getSongs(this, ids);
            List<NamePair> art = new ArrayList<>();
            for (Song song : songs) {
                art.add(new NamePair(ActivityLauncher.buildSongKey(false, song), song.getArtist()));
            }
            // A fresh pager adapter is built on each change. The queue adapter is created once and
            // afterwards only gets new items.
            albumArtAdapter = new AlbumArtPagerAdapter(this, art, this);
            albumArtPager.setAdapter(albumArtAdapter);
            if (queueAdapter == null) {
                queueAdapter = new QueueAdapter(this, songs, musicService, this);
                queueAdapter.setListener(new PlayQueueItemListener(this));
                queueAdapter.setFromQueue(true);
                // Drag and swipe are wired once, together with the adapter's creation.
                attachDragAndSwipe(recyclerView, queueAdapter);
            } else {
                queueAdapter.setItems(songs);
            }
        }
        // Checked against the pager's count because getSongs drops ids with no media-store row, so
        // the pager can hold fewer pages than the queue has entries.
        if (position >= 0 && position < albumArtAdapter.getCount() && albumArtPager.getCurrentItem() != position) {
            albumArtPager.setCurrentItem(position, false);
        }
        queueAdapter.updateCurrentSong(this, musicService, recyclerView);
    }

    /** Shows the queue adapter in the list with drag to move and swipe to remove. */
    static void attachDragAndSwipe(RecyclerView list, QueueAdapter adapter) {
        // Blocks vertical scrolling while a swipe or drag animation runs.
        RecyclerViewTouchActionGuardManager guard = new RecyclerViewTouchActionGuardManager();
        guard.setInterceptVerticalScrollingWhileAnimationRunning(true);
        guard.setEnabled(true);
        RecyclerViewDragDropManager dragManager = new RecyclerViewDragDropManager();
        RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();
        // The drag wrapper wraps the adapter and the swipe wrapper wraps that; the list receives
        // only the outermost wrapper.
        RecyclerView.Adapter wrapped = dragManager.createWrappedAdapter(adapter);
        wrapped = swipeManager.createWrappedAdapter(wrapped);
        list.setAdapter(wrapped);
        list.setItemAnimator(new SwipeDismissItemAnimator());
        guard.attachRecyclerView(list);
        swipeManager.attachRecyclerView(list);
        dragManager.attachRecyclerView(list);
    }

    /**
     * The songs of the ids, in the ids' order; ids with no media-store row are left out. Built as the
     * library lists build theirs (MediaQuery): duration text, album and artist ids, the album-art uri
     * (the art key) and, last, the row's index (the queue list's stable id).
     */
    static List<Song> getSongs(Context context, long[] ids) {
        List<Song> songs = new ArrayList<>();
        if (ids == null || ids.length == 0) {
            return songs;
        }
        // PlaybackUtils.idSelection builds the selection and fills the argument slots, one per id.
        String[] args = new String[ids.length];
        String where = PlaybackUtils.idSelection(ids, args);
        // Maps each id to its cursor row, because the provider returns rows in its own order. The
        // second pass walks ids in queue order. Example: ids {7, 3} with rows 3→0 and 7→1 give
        // songs 7 then 3.
        Map<Long, Integer> rows = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST_ID},
                where, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getLong(0), cursor.getPosition());
            }
            // An id queued twice reuses its single row, so the song appears twice; an id with no
            // row is skipped.
            for (long id : ids) {
                Integer row = rows.get(id);
                if (row != null && cursor.moveToPosition(row)) {
                    int duration = cursor.getInt(6);
                    // Column indices follow the projection: 1 title, 2 artist, 3 album, 4 data, 5
                    // album id, 6 duration, 7 artist id. The last argument is the song's index in
                    // this list.
                    songs.add(new Song(id, cursor.getString(1), cursor.getString(2), cursor.getString(3), duration,
                            cursor.getLong(5), DurationFormatter.formatDuration(duration), cursor.getLong(7),
                            cursor.getString(4), ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                            cursor.getLong(5)).toString(), songs.size()));
                }
            }
            cursor.close();
        }
        return songs;
    }


    /**
     * Loads the playing track's art, whose blurred copy becomes the panel's background; a track with
     * none gets the plain colour. An answer for a track no longer playing is dropped.
     */
    private void loadPlayingArt(final long id, Song song) {
        // the play button keeps the load's target while it runs
        ImageLoader.getInstance(this).load(playButton, ActivityLauncher.buildSongKey(false, song), new ImageLoader.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Palette.Swatch palette) {
                // id was captured when the load began; a result for a track that is no longer
                // playing is dropped.
                if (id == blurredId) {
                    playingArt = bitmap;
                    // restartLoader rather than initLoader, so each track gets a new
                    // BlurDrawableLoader built from the current background and the new bitmap.
                    LoaderManager.getInstance(PlayQueueActivity.this).restartLoader(0, null, PlayQueueActivity.this);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (id == blurredId) {
                    // A track whose art fails to load falls back to the material_black colour.
                    panel.setBackgroundResource(R.color.material_black);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The current background is passed as the starting image of the cross-fade.
        return new BlurDrawableLoader(this, panel.getBackground(), playingArt);
    }

    /** Cross-fades from the panel's last background to the blurred art. */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // A null result leaves the current background in place.
        if (result != null) {
            TransitionDrawable background = ((TransitionHolder) result).drawable;
            panel.setBackground(background);
            // 500 ms cross-fade from the old background to the blurred art.
            background.startTransition(500);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    public void openNowPlaying() {
        if (slidingPanel != null) {
            // Does nothing before initNowPlaying has created the panel.
            slidingPanel.expandPanel();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (musicService != null) {
            try {
                // Changes track only when the page differs from the service's position.
                // updateQueue's own setCurrentItem lands on the current position, so it does not
                // set the position again.
                if (musicService.getQueuePosition() != position) {
                    musicService.setQueuePosition(position);
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Programmatic progress updates arrive with fromUser false, so they
        // cause no feedback loop.
        if (fromUser && musicService != null) {
            try {
                musicService.seek(progress);
            } catch (RemoteException ignored) {
            }
            positionText.setText(DurationFormatter.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Double tap on the art: play/pause. */
    public void onAlbumArtDoubleTap(MotionEvent e) {
        onControlClicked(R.id.btn_play);
    }

    /** Single tap on the art: show or hide the queue. */
    public void onAlbumArtSingleTap(MotionEvent e) {
        // Toggles the queue list between visible and gone.
        recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** 3 = swipe up (next), 2 = swipe down (collapse the panel). */
    public void onAlbumArtSwipe(int direction) {
        // Only directions 3 and 2 act; any other value is ignored.
        if (direction == 3) {
            onControlClicked(R.id.btn_next);
        } else if (direction == 2) {
            slidingPanel.collapsePanel();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // A row tap reuses the page-selection path to jump to that queue position.
        onPageSelected(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /** The overflow button of a queue row. */
    @Override
    public void onItemMenuClick(View view, Song song, int position) {
        // Each item's id is its title string resource, which PlayQueueMenuListener receives. The
        // add order is the display order.
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenu().add(Menu.NONE, R.string.play, Menu.NONE, R.string.play);
        menu.getMenu().add(Menu.NONE, R.string.go_album, Menu.NONE, R.string.go_album);
        menu.getMenu().add(Menu.NONE, R.string.go_artist, Menu.NONE, R.string.go_artist);
        menu.getMenu().add(Menu.NONE, R.string.add_to_playlist, Menu.NONE, R.string.add_to_playlist);
        menu.getMenu().add(Menu.NONE, R.string.share, Menu.NONE, R.string.share);
        menu.getMenu().add(Menu.NONE, R.string.delete, Menu.NONE, R.string.delete);
        menu.getMenu().add(Menu.NONE, R.string.remove, Menu.NONE, R.string.remove);
        menu.setOnMenuItemClickListener(new PlayQueueMenuListener(this, song, position));
        menu.show();
    }

    /**
     * Moves the row, the art page and the service entry alike so positions stay aligned. Storing
     * the service's new queue stops the next onMetaChanged from rebuilding.
     */
    void moveQueueItem(Song song, int from, int to) {
        queueAdapter.moveItem(song, from, to);
        albumArtAdapter.moveAlbum(from, to);
        if (musicService != null) {
            try {
                musicService.moveQueueItem(from, to);
                shownQueue = musicService.getQueue();
            } catch (RemoteException ignored) {
            }
        }
    }

    void onQueueDragStarted(int position) {
        dragging = true;
    }

    void onQueueDragEnded(int position) {
        dragging = false;
        // Applies the refresh that onMetaChanged skipped while the drag ran.
        onMetaChanged();
    }

    void removeFromQueue(int position) {
        // Positions outside the adapter's range are ignored.
        if (queueAdapter != null && position >= 0 && position < queueAdapter.getItemCount()) {
            queueAdapter.removeItemFromService(position, musicService, false);
            albumArtAdapter.removeAlbum(position);
            try {
                // Keeps the old ids when the service is not bound.
                shownQueue = musicService != null ? musicService.getQueue() : shownQueue;
            } catch (RemoteException ignored) {
            }
        }
    }


    /**
     * action and position are passed unchanged to PlaybackUtils.enqueue.
     */
    private void enqueue(long[] ids, int action, int position) {
        PlaybackUtils.enqueue(musicService, ids, action, position);
    }

    public void playSong(Song song) {
        // Action 0 at position 0 plays the single song.
        enqueue(new long[]{song.getSongId()}, 0, 0);
    }

    /** Queues one song: (2, 2) to the end, (1, 1) next. */
    public void enqueueSong(Song song, int action, int position) {
        enqueue(new long[]{song.getSongId()}, action, position);
    }

    /** Plays the list, starting at position. */
    public void playQueueItem(int position, List<Song> songs, long id) {
        enqueue(MediaQuery.songsToIdArray(songs), 0, position);
    }

    /** album_id and artist_id of a song, or -1. */
    private long[] getAlbumAndArtistId(Song song) {
        // Stays {-1, -1} when the cursor is null or the song has no row.
        long[] result = {-1, -1};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.getSongId())}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result[0] = cursor.getLong(0);
                result[1] = cursor.getLong(1);
            }
            cursor.close();
        }
        return result;
    }

    public void goToAlbum(Song song) {
        // Index 0 of the lookup holds the album id.
        ActivityLauncher.openAlbumBrowser(this, song.getArtist(), song.getAlbum(), getAlbumAndArtistId(song)[0]);
    }

    public void goToArtist(Song song) {
        // Index 1 of the lookup holds the artist id.
        ActivityLauncher.openArtistBrowser(this, song.getArtist(), getAlbumAndArtistId(song)[1]);
    }

    public void shareSong(Song song) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // The shared stream is the song's media-store content uri, not a file path.
        intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId()));
        ActivityLauncher.startActivitySafely(this, Intent.createChooser(intent, getString(R.string.share)), R.string.no_app_found);
    }

    /** Track details and tag editor. */
    public void showSongDetails(Song song) {
        ActivityLauncher.startActivitySafely(this, new Intent(this, EditInfoActivity.class)
                .putExtra("song_id", song.getSongId()), R.string.no_app_found);
    }

    /** Web search for the song. */
    public void searchSong(Song song) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, song.getTitle() + " " + song.getArtist());
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    public void setAsRingtone(AppCompatActivity activity, Song song) {
        // From API 23 writing system settings needs the user's grant. Without it the user is sent
        // to this app's permission page and nothing is set, so the action must be repeated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            ActivityLauncher.startActivitySafely(activity, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())), R.string.no_app_found);
            return;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId());
        try {
            // Any failure is only logged, and no toast is shown.
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ActivityLauncher.showToast(activity, activity.getString(R.string.ringtone_set, song.getTitle()), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<Album> selected(List<Album> albums) {
        List<Album> result = new ArrayList<>();
        for (Album album : albums) {
            // Only albums marked selected are kept.
            if (album.isSelected()) {
                result.add(album);
            }
        }
        return result;
    }

    /** Asks, then deletes the songs of the marked albums. */
    public void deleteAlbums(int selectedCount, List<Album> albums) {
        // The caller supplies the count. With zero, a toast is shown and nothing is asked.
        if (selectedCount == 0) {
            ActivityLauncher.showResourceToastWithDuration(this, R.string.select_one_song, Toast.LENGTH_LONG);
            return;
        }
        // Ids are gathered before the dialog, so the count shown matches exactly the songs
        // deleted.
        final long[] ids = MediaQuery.getSongIdsByAlbums(this, selected(albums));
        MenuUtils.showDialogSafely(this, new MaterialDialog.Builder(this)
                .title(R.string.confirm_delete)
                .content(getResources().getQuantityString(R.plurals.Nsongs, ids.length, ids.length))
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Deletion runs only on the positive button; cancelling deletes nothing.
                        PlaybackUtils.deleteTracks(musicService, PlayQueueActivity.this, ids);
                    }
                })
                .build());
    }

    /** Plays or queues the songs of the marked albums. */
    public void enqueueAlbums(int selectedCount, List<Album> albums, int action, int position) {
        if (selectedCount == 0) {
            ActivityLauncher.showResourceToastWithDuration(this, R.string.select_one_song, Toast.LENGTH_LONG);
            return;
        }
        enqueue(MediaQuery.getSongIdsByAlbums(this, selected(albums)), action, position);
    }

    /** The library FAB plays everything shuffled. */
    public void initFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setImageResource(R.drawable.ic_shuffle_white);
        }
    }

    public void onFabClicked() {
        // Every song id with action 3 at position 0, which the FAB's doc describes as shuffled
        // play.
        enqueue(MediaQuery.getAllSongIds(this), 3, 0);
    }

    /**
     * The now-playing panel: a bottom sheet, collapsed to the mini player.
     */
    static class SlidingPanel {
        final BottomSheetBehavior<View> behavior;

        SlidingPanel(BottomSheetBehavior<View> behavior) {
            this.behavior = behavior;
        }

        boolean isPanelExpanded() {
            // Only the settled expanded state counts; a sheet still dragging or settling reads as
            // not expanded.
            return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
        }

        void expandPanel() {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        void collapsePanel() {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
