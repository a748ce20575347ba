/*
 * Exercises the main screen's library actions against the device's media store: multi-select,
 * playlists, delete, excluding and hiding songs, sharing, ringtone, the SD card write grant and
 * queueing into the music service. setUp calls Device.install, grants storage, binds a service and
 * opens MainActivity, then waits with settle() from MainActivityTest. Helpers find the action-mode
 * menu, click items in popup windows, read playlist members from the MediaStore and answer the
 * latest dialog. Tests then check the MediaStore, files on disk, list adapters and the service's
 * queue; the library holds six songs, as the counts show.
 */
package us.syvitro.marine.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.syvitro.marine.main.MainActivityTest.list;
import static us.syvitro.marine.main.MainActivityTest.settle;
import static us.syvitro.marine.main.MainActivityTest.tab;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Activity;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.media.AppSettings;
import app.media.FileUtils;
import app.model.Song;
import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.EditInfoActivity;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.adapter.AlbumAdapter;
import us.syvitro.marine.adapter.PlayQueueAdapter;
import us.syvitro.marine.fragments.ArtistsFragment;
import us.syvitro.marine.fragments.PlayQueueFragment;
import us.syvitro.marine.fragments.PlaylistsListFragment;
import us.syvitro.marine.fragments.QueueFragment;
import us.syvitro.marine.fragments.SongsFragment;
import us.syvitro.marine.service.MusicService;

/** What the library screens ask of their host: playlists, delete, multi-select, queueing. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActionsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.bindable(MusicService.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /**
     * Depth-first search from v for the first ActionMenuView whose menu contains itemId, so the
     * action mode's menu can be driven without knowing where its bar sits; null when none holds
     * it.
     */
    private static ActionMenuView actionMenu(View v, int itemId) {
        if (v instanceof ActionMenuView && ((ActionMenuView) v).getMenu().findItem(itemId) != null) return (ActionMenuView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionMenuView found = actionMenu(((ViewGroup) v).getChildAt(i), itemId);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the item of the popup menu on screen, as the user would. */
    private static void popupClick(Activity activity, int itemId) {
        // Popup menus open in their own windows, outside the activity's view tree, so every root
        // view tracked by Robolectric's window manager is searched.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Only the first ListView under each root is scanned, matching its MenuItems by id;
            // some menus here use string resource ids as item ids, as the share and details calls
            // show.
            ListView items = find(root, ListView.class);
            for (int i = 0; items != null && i < items.getCount(); i++)
                if (items.getItemAtPosition(i) instanceof MenuItem && ((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                    // Position i and id i run the list's item click listener as a tap on that row
                    // would, so no row view is needed.
                    items.performItemClick(null, i, i);
                    return;
                }
        }
        // Fails the test at the click that went wrong rather than at a later assertion.
        throw new AssertionError("no popup item");
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Returns v itself when it matches, otherwise the first match in a depth-first walk of its
        // children, or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private long[] playlistMembers(String name) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{name}, null)) {
            // null means no playlist has that name, while an empty array means it exists with no
            // members; the create, rename and delete checks rely on that difference.
            if (!c.moveToFirst()) return null;
            // Members are read as audio ids from the playlist's own members URI in play_order;
            // only the first playlist row with the name is used.
            try (Cursor m = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0)),
                    new String[]{"audio_id"}, null, null, "play_order")) {
                long[] ids = new long[m.getCount()];
                for (int i = 0; m.moveToNext(); i++) ids[i] = m.getLong(0);
                return ids;
            }
        }
    }

    private static void typeAndConfirm(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A null text leaves the input alone, for confirm-only dialogs such as delete prompts.
        if (text != null) dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private View playlistRow(String name) {
        RecyclerView playlists = list(activity, PlaylistsListFragment.class);
        // An exact measure and layout at 1080 by 4000 pixels makes the RecyclerView create and
        // bind its rows as children; the tall height lets rows further down be children too.
        playlists.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        playlists.layout(0, 0, 1080, 4000);
        // Rows are matched by the text of line_one, and only laid-out children are searched.
        for (int i = 0; i < playlists.getChildCount(); i++)
            if (name.equals(((TextView) playlists.getChildAt(i).findViewById(R.id.line_one)).getText().toString()))
                return playlists.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    @Test
    public void multiSelectedSongsGoToANewPlaylistAndADeleteLeavesTheLibrary() throws Exception {
        RecyclerView songs = list(activity, SongsFragment.class);
        PlayQueueAdapter adapter = (PlayQueueAdapter) songs.getAdapter();
        // Counted first, so the new playlist must show as exactly one more row.
        int before = list(activity, PlaylistsListFragment.class).getAdapter().getItemCount();
        // long-press two rows, then "add to playlist" in the action mode, "create playlist", a name
        songs.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        songs.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        long[] picked = {adapter.getSongs().get(0).getSongId(), adapter.getSongs().get(2).getSongId()};
        // The add-to-playlist action is found in whichever action menu holds it and run as if
        // tapped.
        actionMenu(activity.getWindow().getDecorView(), R.string.add_to_playlist).getMenu().performIdentifierAction(R.string.add_to_playlist, 0);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The chooser's item 0 is picked directly through its selection callback; the test expects
        // that entry to create a new playlist and ask for a name.
        choose.onItemSelected(choose, new View(activity), 0, choose.getItems().get(0), false);
        typeAndConfirm("Road trip");
        settle();
        long[] members = playlistMembers("Road trip");
        // Both arrays are sorted, so only which songs were added is compared, not their play
        // order.
        Arrays.sort(members);
        Arrays.sort(picked);
        assertArrayEquals(picked, members);
        assertEquals(before + 1, list(activity, PlaylistsListFragment.class).getAdapter().getItemCount());

        // delete a song: asked, then gone from the MediaStore, the disk and the list
        Song song = adapter.getSongs().get(1);
        activity.deleteSong(song);
        typeAndConfirm(null);
        settle();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_id = ?", new String[]{String.valueOf(song.getSongId())}, null)) {
            assertEquals(0, c.getCount());
        }
        // The file itself must be gone from disk, not only its MediaStore row.
        assertFalse(new File(song.getPath()).exists());
        // Six songs before, one deleted, five left after settle.
        assertEquals(5, list(activity, SongsFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void multiSelectedAlbumsAreDeletedWithTheirSongs() throws Exception {
        // This list holds albums, as the AlbumAdapter cast in the album share test shows.
        RecyclerView albums = list(activity, ArtistsFragment.class);
        albums.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        albums.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        actionMenu(activity.getWindow().getDecorView(), R.string.delete).getMenu().performIdentifierAction(R.string.delete, 0);
        typeAndConfirm(null);
        settle();
        // Two rows remain after two were deleted, so four albums were listed before.
        assertEquals(2, list(activity, ArtistsFragment.class).getAdapter().getItemCount());
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The two picked albums held three of the six songs between them, so three rows
            // remain.
            assertEquals(6 - 3, c.getCount());
        }
    }

    @Test
    public void theSdCardFolderPickedForWriteAccessIsKept() {
        FileUtils.showWriteAccessDialog(activity, "External Sdcard");
        typeAndConfirm(null);
        // Confirming the dialog starts the system folder picker for a document tree.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // receiveResult feeds the chosen tree back to the activity as RESULT_OK; its URI must be
        // stored as the same string.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), AppSettings.getInstance2(activity).getExternalSdUri());
    }

    @Test
    public void anExcludedFolderLeavesTheFoldersAndSongsTabs() throws Exception {
        RecyclerView folders = list(activity, QueueFragment.class);
        // The one folder holds every song, so excluding it must empty both the folders list and
        // the songs list.
        assertEquals(1, folders.getAdapter().getItemCount());
        folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton).performClick();
        popupClick(activity, R.id.exclude_folder);
        settle();
        assertEquals(0, folders.getAdapter().getItemCount());
        assertEquals(0, list(activity, SongsFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void aPlaylistIsCreatedRenamedAndDeletedFromThePlaylistsTab() throws Exception {
        // The menu action is sent straight to the tab's fragment as a RoboMenuItem, skipping the
        // toolbar.
        tab(activity, PlaylistsListFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.create_playlist));
        typeAndConfirm("Evening");
        settle();
        // The new playlist exists with no members, so the result is an empty array rather than
        // null.
        assertEquals(0, playlistMembers("Evening").length);
        playlistRow("Evening").findViewById(R.id.optionbutton).performClick();
        popupClick(activity, R.id.rename_playlist);
        typeAndConfirm("Night");
        settle();
        // After the rename, no playlist is found under the old name.
        assertEquals(null, playlistMembers("Evening"));
        playlistRow("Night").findViewById(R.id.optionbutton).performClick();
        popupClick(activity, R.id.delete_playlist_name);
        typeAndConfirm(null);
        settle();
        assertEquals(null, playlistMembers("Night"));
    }

    @Test
    public void songMenuSharesShowsDetailsSetsTheRingtoneAndHidesForGood() throws Exception {
        RecyclerView songs = list(activity, SongsFragment.class);
        Song song = ((PlayQueueAdapter) songs.getAdapter()).getSongs().get(0);
        View more = songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton);
        more.performClick();
        popupClick(activity, R.string.share);
        // getNextStartedActivity takes the next started intent off the shadow's list, so each call
        // here sees the intent of the action just taken.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; the stream inside must be the song's
        // content URI built from its id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId()),
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        more.performClick();
        popupClick(activity, R.string.details);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), details.getComponent().getClassName());
        // -1 is only the fallback for a missing extra, so a match shows that the song's id was
        // passed.
        assertEquals(song.getSongId(), details.getLongExtra("song_id", -1));
        more.performClick();
        popupClick(activity, R.string.ringtone);
        // The system's default ringtone setting is read back and must point at the song's
        // MediaStore URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId()),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // hidden: out after a sort change and in a new main screen
        more.performClick();
        popupClick(activity, R.string.add_to_blacklist);
        // The count of 5 is taken after a sort change and settle, not straight after hiding the
        // song.
        tab(activity, SongsFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_za));
        settle();
        assertEquals(5, list(activity, SongsFragment.class).getAdapter().getItemCount());
        // A new MainActivity must still leave the song out, so hiding outlasts this screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(5, list(activity, SongsFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void aHiddenSongStaysOutOfTheShuffledLibrary() throws Exception {
        RecyclerView songs = list(activity, SongsFragment.class);
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton).performClick();
        popupClick(activity, R.string.add_to_blacklist);
        // The FAB shuffles the library into the service queue; with one of six songs hidden, five
        // ids remain, each a positive MediaStore id.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long[] queue = activity.musicService.getQueue();
        assertEquals(5, queue.length);
        for (long id : queue) assertTrue(id > 0);
    }

    @Test
    public void playingMostPlayedLeavesOutASongWhoseFileIsGone() throws Exception {
        RecyclerView songs = list(activity, SongsFragment.class);
        PlayQueueAdapter adapter = (PlayQueueAdapter) songs.getAdapter();
        // Rows 0 and 1 are each tapped once, so both have been played before the most-played list
        // is used.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the file is deleted; its MediaStore row stays, so the queue has to check files to
        // leave the song out.
        assertTrue(new File(adapter.getSongs().get(0).getPath()).delete());
        // The most-played row is found by its name from the app's string resources.
        playlistRow(activity.getString(R.string.playlist_most_played)).findViewById(R.id.optionbutton).performClick();
        popupClick(activity, R.id.play);
        shadowOf(Looper.getMainLooper()).idle();
        // Only song 1, whose file still exists, may be queued.
        assertArrayEquals(new long[]{adapter.getSongs().get(1).getSongId()}, activity.musicService.getQueue());
    }

    @Test
    public void albumMenuSharesTheAlbumsSongs() throws Exception {
        RecyclerView albums = list(activity, ArtistsFragment.class);
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton).performClick();
        popupClick(activity, R.string.share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("audio/*", share.getType());
        // The expected set is every MediaStore song carrying album 0's id, read apart from the
        // app's share code.
        HashSet<Uri> expected = new HashSet<>();
        String albumId = String.valueOf(((AlbumAdapter) albums.getAdapter()).getAlbum(0).getAlbumId());
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "album_id = ?", new String[]{albumId}, null)) {
            while (c.moveToNext()) expected.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
        }
        ArrayList<Uri> sent = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Comparing sizes as well as sets catches a song sent twice, which the set comparison
        // alone would hide.
        assertEquals(expected.size(), sent.size());
        assertEquals(expected, new HashSet<>(sent));
    }

    @Test
    public void rowsAndFabQueueSongsInTheServiceAndTheDrawerShowsThePlayingOne() throws Exception {
        RecyclerView songs = list(activity, SongsFragment.class);
        PlayQueueAdapter adapter = (PlayQueueAdapter) songs.getAdapter();
        // a tap plays the list from that row
        songs.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(adapter.getSongs().get(3).getSongId(), activity.musicService.getAudioId());
        assertTrue(activity.musicService.isPlaying());
        // the Personalized tab lists it as recently played, the drawer's header shows it
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 30 ms sleeps and idles give background loading of recent plays time to
            // post its results.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView recent = tab(activity, PlayQueueFragment.class).getView().findViewById(R.id.recyclerview_recent);
        assertEquals(View.VISIBLE, tab(activity, PlayQueueFragment.class).getView().findViewById(R.id.txt_recently_played).getVisibility());
        // Position 0 of the recent list is expected to be the song just played.
        assertEquals(adapter.getSongs().get(3).getTitle(), ((PlayQueueAdapter) recent.getAdapter()).getSongs().get(0).getTitle());
        View header = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(adapter.getSongs().get(3).getTitle(), ((TextView) header.findViewById(R.id.txt_track_name)).getText().toString());
        // the FAB shuffles the whole library
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shuffle queue holds all six songs, since nothing is hidden in this test.
        assertEquals(6, activity.musicService.getQueue().length);
    }
}
