/*
 * Robolectric tests of artwork loading on a device seeded by Device.install with sample songs,
 * albums and artists. Each test looks up media-store ids by name through id, then either drives
 * ImageLoader on the main looper or calls a request handler directly through get. Downloads are
 * checked by comparing the cache file byte for byte with the image under LastFmServer.DIR. onWifi
 * must run before a download is expected, because on the default connection nothing is fetched.
 */
package app.artwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;

import stubs.lastfm.LastFmServer;
import stubs.media.Device;
import us.syvitro.marine.image.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
    }

    private long id(Uri table, String column, String value) {
        // Returns the _id of the first matching row; with no match moveToFirst fails and getLong
        // throws, failing the test instead of returning a wrong id.
        try (Cursor c = app.getContentResolver().query(table, new String[]{"_id"}, column + " = ?", new String[]{value}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The image of a key, from the app's request handler for its scheme, off the main thread as in Picasso. */
    private Bitmap get(RequestHandler handler, String key) throws Exception {
        // Blocks on the future, so the caller gets the bitmap or the handler's exception wrapped
        // in an ExecutionException; a null handler result becomes a null bitmap.
        return Executors.newSingleThreadExecutor().submit(
                () -> {
                    RequestHandler.Result result = handler.load(new Request.Builder(Uri.parse(key)).build(), 0);
                    return result == null ? null : result.getBitmap();
                }).get();
    }

    private void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Marks the active network as a connected Wi-Fi network in the shadow connectivity
        // service; later handler calls in the same test see it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void embeddedAlbumArtLoadsThroughTheTrackHandlerWithItsPaletteColour() throws Exception {
        long track = id(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "Harbour Lights");
        // An array because the anonymous callback can only write to an effectively final variable.
        Object[] loaded = new Object[2];
        ImageLoader.getInstance(app).load(new ImageView(app), "customtrack:;2;" + track + ";Ada Reef;Tidewater",
                new ImageLoader.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Palette.Swatch palette) {
                        loaded[0] = bitmap;
                        loaded[1] = palette;
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        // Polls at most 500 rounds, each sleeping 10 ms for the worker and idling the main looper
        // 50 ms so the posted callback can run, and stops as soon as a bitmap arrives.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(loaded[0]);
        assertNotNull(loaded[1]);
    }

    @Test
    public void withLetterPlaceholdersASongWithoutArtGetsALetterTileThatFillsItsView() throws Exception {
        // commit writes synchronously, so the loader already sees the preference on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("letter_placeholder", true).commit();
        long track = id(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "Deep Current");
        ImageView view = new ImageView(app);
        // The placeholder is set synchronously, so no idling is needed before reading it.
        ImageLoader.getInstance(app).loadWithPlaceholder(view, "customtrack:;2;" + track + ";Ada Reef;Night Swim", 1, "Deep Current");
        // An intrinsic size of -1 means the drawable has no fixed size and scales to whatever
        // bounds the view gives it.
        assertEquals(-1, view.getDrawable().getIntrinsicWidth());
        assertEquals(-1, view.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void anArtistImageComesFromTheLastFmServiceIntoTheCacheOnWifiOnly() throws Exception {
        long artist = id(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "The Buoys");
        // On mobile data the "only on Wi-Fi" default keeps the service from being asked
        assertNull(get(new CustomSchemeHandler(app), "custom:;3;" + artist + ";The Buoys"));
        // The cache file is named by the key's number and the artist id, here 3_ followed by the
        // id.
        assertFalse(new File(app.getCacheDir(), "PlayerImagesCaches/3_" + artist).exists());

        onWifi();
        assertNotNull(get(new CustomSchemeHandler(app), "custom:;3;" + artist + ";The Buoys"));
        assertArrayEquals(Files.readAllBytes(new File(LastFmServer.DIR, "the_buoys.png").toPath()),
                Files.readAllBytes(new File(app.getCacheDir(), "PlayerImagesCaches/3_" + artist).toPath()));
    }

    @Test
    public void albumArtDownloadedForATrackIsCachedUnderItsAlbum() throws Exception {
        onWifi();
        long track = id(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "Morning Gull");
        long album = id(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", "Coral Sun");
        // The key carries the track id, yet the cached file is named after the album id looked up
        // separately.
        assertNotNull(get(new TrackArtworkRequestHandler(app), "customtrack:;2;" + track + ";Coral Sun;Coral Sun"));
        assertArrayEquals(Files.readAllBytes(new File(LastFmServer.DIR, "coral_sun_album.png").toPath()),
                Files.readAllBytes(new File(app.getCacheDir(), "PlayerImagesCaches/2_" + album).toPath()));
    }
}
