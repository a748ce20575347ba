/*
 * Checks the tag editing screen for one song found by title: that it shows the song's tags, that
 * saving writes them into the audio file, the media store and the main screen's lists, and that
 * the artwork choices set or clear the album art held by ArtworkCache. The fields id and path are
 * set together by id(title) and read by stored, albumId and the file checks, so a test that
 * switches song must call id first. Screens load and save in the background, so open and save both
 * poll the main looper through waitFor.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.media.ArtworkCache;
import app.model.Album;
import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.AlbumAdapter;
import us.syvitro.marine.adapter.ArtistAdapter;
import us.syvitro.marine.adapter.PlayQueueAdapter;
import us.syvitro.marine.fragments.AlbumsFragment;
import us.syvitro.marine.fragments.ArtistsFragment;
import us.syvitro.marine.fragments.SongsFragment;
import us.syvitro.marine.main.MainActivityTest;
import us.syvitro.marine.service.MusicService;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {
    private Application app;
    /**
     * Media store _id of the song under edit; setUp sets it to the id of Harbour Lights.
     */
    private long id;
    /**
     * File path of that song from the _data column, read with jaudiotagger to check the written
     * tags.
     */
    private String path;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        id = id("Harbour Lights");
    }

    /**
     * Opens the editor with the song_id extra and returns once the title field has text, the sign
     * that the song's tags were loaded.
     */
    private EditInfoActivity open() throws Exception {
        EditInfoActivity activity = Robolectric.buildActivity(EditInfoActivity.class,
                new Intent(app, EditInfoActivity.class).putExtra("song_id", id)).setup().get();
        EditText title = activity.findViewById(R.id.edit_title);
        waitFor(() -> title.getText().length() > 0);
        return activity;
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then idling the main looper, about five seconds in
     * all; it returns without failing when the condition never holds, so callers assert
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads one column of the current song's media store row as a string, so year is compared as
     * the text "2021".
     */
    private String stored(String column) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void showsTheTagsAndSavingEditedTagsWritesTheFileMediaStoreAndTheLibraryTabs() throws Exception {
        // The main screen is built before the edit so its lists can be checked after the save;
        // MainActivityTest.settle is called after each main screen is built.
        Device.bindable(MusicService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        EditInfoActivity activity = open();
        assertEquals("Harbour Lights", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
        assertEquals("Ada Reef", ((EditText) activity.findViewById(R.id.edit_artist)).getText().toString());
        assertEquals("Tidewater", ((EditText) activity.findViewById(R.id.edit_album)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_title)).setText("Harbour Lights (Live)");
        ((EditText) activity.findViewById(R.id.edit_album)).setText("Quiet Harbour");
        ((EditText) activity.findViewById(R.id.edit_artist)).setText("Mara Vell");
        ((EditText) activity.findViewById(R.id.edit_year)).setText("2021");
        // After save, the file's TITLE and ARTIST tags and the media store's title and year must
        // all hold the new values.
        save(activity);
        assertEquals("Harbour Lights (Live)", AudioFileIO.read(new File(path)).getTag().getFirst(FieldKey.TITLE));
        assertEquals("Mara Vell", AudioFileIO.read(new File(path)).getTag().getFirst(FieldKey.ARTIST));
        assertEquals("Harbour Lights (Live)", stored("title"));
        assertEquals("2021", stored("year"));
        // the Songs tab lists the new title; the Albums and Artists tabs, the new album and artist beside the old ones
        MainActivityTest.settle();
        // The first main screen's songs list has the edited title after another settle.
        assertTrue(((PlayQueueAdapter) MainActivityTest.list(main, SongsFragment.class).getAdapter()).getSongs().stream()
                .anyMatch(song -> song.getTitle().equals("Harbour Lights (Live)")));
        // A second main screen is built after the save. Its album list must hold both the new
        // album and Tidewater, and its artist entries, formatted as name/song count, must include
        // Ada Reef/2 and Mara Vell/1.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        List<String> albums = ((AlbumAdapter) MainActivityTest.list(main, ArtistsFragment.class).getAdapter()).getAlbums()
                .stream().map(Album::getAlbum).collect(Collectors.toList());
        assertTrue(albums.toString(), albums.contains("Quiet Harbour") && albums.contains("Tidewater"));
        List<String> artists = ((ArtistAdapter) MainActivityTest.list(main, AlbumsFragment.class).getAdapter()).getArtists()
                .stream().map(artist -> artist.getName() + "/" + artist.getSongCount()).collect(Collectors.toList());
        assertTrue(artists.toString(), artists.contains("Ada Reef/2") && artists.contains("Mara Vell/1"));
    }

    /**
     * Saves through the menu_save item, waits until the screen finishes and asserts that it did.
     */
    private static void save(EditInfoActivity activity) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void artDownloadedFromLastFmOrPickedBecomesTheAlbumArtAndRemovingItDropsIt() throws Exception {
        // Switching to Deep Current also updates path; its album must have no art before any
        // choice.
        id = id("Deep Current");
        long album = albumId();
        assertNull(ArtworkCache.getInstance().getAlbumArtBitmap(app, album));

        EditInfoActivity activity = open();
        ImageView art = activity.findViewById(R.id.album_art);
        Drawable placeholder = art.getDrawable();
        // Option 2 loads a picture into the art view asynchronously; waiting until the drawable
        // differs from the placeholder means save has art to store.
        chooseArtwork(activity, 2);
        waitFor(() -> art.getDrawable() != placeholder);
        save(activity);
        assertNotNull(ArtworkCache.getInstance().getAlbumArtBitmap(app, album));

        EditInfoActivity again = open();
        // Option 3 followed by save leaves the album with no art in ArtworkCache.
        chooseArtwork(again, 3);
        save(again);
        assertNull(ArtworkCache.getInstance().getAlbumArtBitmap(app, album));

        // the gallery's picker answers with the device's sample picture
        EditInfoActivity third = open();
        chooseArtwork(third, 1);
        // Option 1 starts an activity for result on the images content uri; the result carries
        // Device.PICTURE as its data, and saving stores it as the album art.
        Intent pick = shadowOf(third).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(third).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Device.PICTURE));
        save(third);
        assertNotNull(ArtworkCache.getInstance().getAlbumArtBitmap(app, album));
    }

    /** Taps the art and picks the option at position in the dialog. */
    private static void chooseArtwork(EditInfoActivity activity, int position) {
        // The tap shows the dialog, read back as the latest dialog; onItemSelected is then called
        // with the item text at position, as a tap on that row would.
        activity.findViewById(R.id.album_art).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, new View(activity), position, dialog.getItems().get(position), false);
    }

    /**
     * Looks up a song by title, stores its _data path in path and returns its _id; the first
     * matching row wins.
     */
    private long id(String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"}, "title = ?", new String[]{title}, null)) {
            c.moveToFirst();
            path = c.getString(1);
            return c.getLong(0);
        }
    }

    /**
     * Album id of the current song, the key ArtworkCache is queried with.
     */
    private long albumId() {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
