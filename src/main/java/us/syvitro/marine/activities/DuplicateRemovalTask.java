/*
 * Removes repeated tracks from one playlist off the main thread, then reports how many rows went.
 * doInBackground walks the playlist's member rows in MediaStore, keeps the first row seen for each
 * audio id and deletes each later row by its member _id. onPostExecute runs afterwards on the main
 * thread. It shows the count in a toast, broadcasts a playlist-track update and refreshes the
 * playlists.
 */
package us.syvitro.marine.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.helpers.PlaylistActions;

class DuplicateRemovalTask extends AsyncTask<Void, Void, Integer> {
    final PlaylistTrackActivity activity;

    DuplicateRemovalTask(PlaylistTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String[] playlistProjection = new String[]{"audio_id", "_id"};
        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", activity.playlistId);
        ContentResolver resolver = activity.getContentResolver();
        // No sort order is given, so which copy of a track counts as first follows the provider's
        // row order.
        Cursor c = resolver.query(playlistUri, playlistProjection, null, null, null);

        int count = 0;
        // A null cursor means no rows could be read; the task then reports 0 removed.
        if (c == null) {
            Log.e("count", " 0");
        } else {
            // Only the keys matter; the value merely marks an audio id as seen. Example: members
            // with audio ids 5, 7, 5, 5 keep the first 5 and the 7, delete the other two rows, and
            // count ends at 2.
            HashMap<Long,Integer> rowMap = new HashMap<>();
            while (c.moveToNext()) {
                long audioId = c.getLong(c.getColumnIndex("audio_id"));
                if (!rowMap.containsKey(audioId)) {
                    rowMap.put(audioId, 1);
                } else {
                    long memberId = c.getLong(c.getColumnIndex("_id"));
                    // count adds what the provider reports as deleted, not the number of
                    // duplicates found.
                    count += resolver.delete(playlistUri, "_id = ? ", new String[]{Long.toString(memberId)});
                }
            }
            c.close();
            Log.e("count", " " + count);
        }
        return count;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The count from doInBackground fills the dup_removed format string.
        ActivityLauncher.showToast(activity, activity.getString(R.string.dup_removed, integer), Toast.LENGTH_LONG);
        activity.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        PlaylistActions.refreshPlaylists(activity);
    }
}
