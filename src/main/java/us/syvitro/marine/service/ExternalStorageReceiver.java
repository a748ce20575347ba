/*
 * Keeps MusicService's storage state in step with media broadcasts. On an eject it saves the
 * service state and records whether emulated storage is still there. On a mount it reads a fresh
 * storage id and marks storage available. Either way it then notifies the service.
 */
package us.syvitro.marine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

/**
 * External storage listener that reacts to the storage being ejected or mounted
 */
class ExternalStorageReceiver extends BroadcastReceiver {

    private final MusicService service;

    ExternalStorageReceiver(final MusicService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // An intent without an action matches neither branch, so it is ignored.
        if (action == null) {
            return;
        }
        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            service.saveState(true, false);
            try {
                // Emulated storage stays usable after removable media is ejected. If the check
                // throws, storage is treated as unavailable.
                service.storageAvailable = Environment.isExternalStorageEmulated();
            } catch (Exception e) {
                service.storageAvailable = false;
            }
            MusicService.onStorageEjected(service);
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            service.storageId = service.getStorageId();
            service.storageAvailable = true;
            MusicService.onStorageMounted(service);
        }
    }

}
