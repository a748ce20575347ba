package app.storage;

import android.content.Context;

import java.io.File;

/**
 * Named folders inside the app's cache directory. The folder itself is not created here.
 */
public class CacheDirectory {

    public static File getDirectory(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
