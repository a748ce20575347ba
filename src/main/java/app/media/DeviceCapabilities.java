package app.media;

import android.os.Build;

/**
 * Platform feature checks.
 */
public class DeviceCapabilities {

    /**
     * The decoder honours inDither and inPreferQualityOverSpeed only before Nougat.
     */
    public static boolean supportsQualityOptions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
