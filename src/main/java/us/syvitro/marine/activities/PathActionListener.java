/*
 * Runs when the user confirms a dialog about one song and deletes that song through PlaybackUtils.
 * If the file sits on storage whose write access has not been granted yet, it asks for that access
 * first instead.
 */
package us.syvitro.marine.activities;

import android.util.Log;

import app.model.Song;
import app.media.AppSettings;
import app.media.FileUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import us.syvitro.marine.helpers.PlaybackUtils;

import java.io.File;

class PathActionListener implements MaterialDialog.SingleButtonCallback {
    final Song item;
    final BaseMusicServiceActivity activity;

    PathActionListener(BaseMusicServiceActivity activity, Song song) {
        this.activity = activity;
        this.item = song;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Without a path the writability check below cannot run, so the delete is abandoned and
        // only logged.
        if (item.getPath() == null) {
            Log.e(BaseMusicServiceActivity.class.getSimpleName(), "path is null somewhere issue is still there");
            return;
        }
        // More than one external files dir means removable storage is present. If no SD card uri
        // has been saved yet and the file cannot be written, the user is asked for access and
        // nothing is deleted.
        if (activity.getExternalFilesDirs(null).length > 1 && AppSettings.getInstance(activity).getExternalSdUri() == null && !new File(item.getPath()).canWrite()) {
            FileUtils.showWriteAccessDialog(activity, "External Sdcard");
        } else {
            // PlaybackUtils.deleteTracks takes an id array, so the single song is wrapped in one.
            long[] ids = {item.getSongId()};
            PlaybackUtils.deleteTracks(activity.musicService, activity, ids);
        }
    }
}
