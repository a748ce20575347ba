package us.syvitro.marine.activities;

import android.util.Log;

import app.media.model.Song;
import app.media.AppSettings;
import app.media.util.StorageUtils;
import lib.dialog.core.AppDialog;
import lib.dialog.core.DialogButton;
import us.syvitro.marine.helpers.PlaybackUtils;

import java.io.File;

class PathActionListener implements AppDialog.ButtonCallback {
    final Song item;
    final BaseMusicServiceActivity activity;

    PathActionListener(BaseMusicServiceActivity activity, Song song) {
        this.activity = activity;
        this.item = song;
    }

    @Override
    public void onAction(AppDialog dialog, DialogButton which) {
        if (item.getPath() == null) {
            Log.e(BaseMusicServiceActivity.class.getSimpleName(), "path is null somewhere issue is still there");
            return;
        }
        if (StorageUtils.hasExternalSdCard() && AppSettings.getInstance(activity).getSdCardUri() == null && !new File(item.getPath()).canWrite()) {
            StorageUtils.requestSdCardAccess(activity, "External Sdcard");
        } else {
            long[] ids = {item.getId()};
            PlaybackUtils.deleteTracks(activity.musicService, activity, ids);
        }
    }
}
