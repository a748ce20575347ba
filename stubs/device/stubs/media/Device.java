/*
 * Registers the device stand-ins for a run or a test under Robolectric, as a device would have them: the MediaStore
 * provider (authority "media"), the manifest's Picasso provider (Robolectric creates no providers by itself), the
 * sample songs of stubs/samples copied to the external Music folder and scanned, a sample picture (picture.png, next
 * to this file) in the Pictures folder with its MediaStore row, as the device's gallery holds it, and the media
 * player's knowledge of each sample (Robolectric's MediaPlayer plays only sources it has been told about); and, as
 * the system's service manager, binds the app's services to the activities that ask for them. A device starts the
 * app in a new process, while the JVM keeps the app's singletons from test to test: install() drops them. It also
 * starts the local Last.fm stand-in (stubs/device/stubs/lastfm) and points the app at it.
 */
package stubs.media;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.lastfm.LastFmServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Device {
    /** The sample songs, in the source tree. */
    public static final File SAMPLES = new File(System.getProperty("samples.dir", "stubs/samples"));
    /** The sample picture in the device's gallery. */
    public static final Uri PICTURE = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);

    /** Installs the stand-ins and scans the samples; returns the MediaStore stand-in. */
    public static MediaStoreProvider install() throws Exception {
        newProcess();
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        Robolectric.buildContentProvider(PicassoProvider.class).create(context.getPackageName() + ".com.squareup.picasso");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (File sample : SAMPLES.listFiles()) {
            Files.copy(sample.toPath(), new File(music, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new MediaScanner(provider).scanFolder(music);
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/picture.png");
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/device/stubs/media/picture.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues image = new ContentValues();
        image.put("_id", ContentUris.parseId(PICTURE));
        image.put("_data", picture.getAbsolutePath());
        image.put("title", "picture");
        image.put("mime_type", "image/png");
        provider.database().insert("images", null, image);
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
            }
        }
        LastFmServer.start(context);
        return provider;
    }

    /** The app's singletons, which a new process would not have. */
    private static final String[] SINGLETONS = {"app.media.BaseSettings", "app.media.AppSettings",
            "app.media.ThemeSettings", "app.media.ArtworkCache", "app.lastfm.ApiClient", "app.db.DatabaseHelper",
            "app.db.AlbumHistoryDb", "us.syvitro.marine.equalizer.EqualizerDatabase", "us.syvitro.marine.cache.BitmapCache",
            "us.syvitro.marine.image.ImageLoader", "us.syvitro.marine.widgets.AppWidgetLarge",
            "us.syvitro.marine.widgets.AppWidgetExtraLargeAlternate", "com.squareup.picasso.Picasso"};

    private static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (field.getType().isAssignableFrom(type) || type.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Creates the service, as the system would on the first bind, and hands its binder to every bindService call. */
    public static <T extends Service> T bindable(Class<T> type) {
        Context context = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, type), service.onBind(new Intent(context, type)));
        return service;
    }
}
