/*
 * Registers the device stand-ins for a run or a test under Robolectric, as a device would have them: the MediaStore
 * provider (authority "media"), the manifest's Picasso provider (Robolectric creates no providers by itself), the
 * sample songs of stubs/samples copied to the external Music folder and scanned, and the media player's knowledge of
 * each sample (Robolectric's MediaPlayer plays only sources it has been told about); and, as the system's service
 * manager, binds the app's services to the activities that ask for them.
 */
package stubs.media;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Device {
    /** The sample songs, in the source tree. */
    public static final File SAMPLES = new File(System.getProperty("samples.dir", "stubs/samples"));

    /** Installs the stand-ins and scans the samples; returns the MediaStore stand-in. */
    public static MediaStoreProvider install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        Robolectric.buildContentProvider(PicassoProvider.class).create(context.getPackageName() + ".com.squareup.picasso");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (File sample : SAMPLES.listFiles()) {
            Files.copy(sample.toPath(), new File(music, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new MediaScanner(provider).scanFolder(music);
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
            }
        }
        return provider;
    }

    /** Creates the service, as the system would on the first bind, and hands its binder to every bindService call. */
    public static <T extends Service> T bindable(Class<T> type) {
        Context context = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, type), service.onBind(new Intent(context, type)));
        return service;
    }
}
