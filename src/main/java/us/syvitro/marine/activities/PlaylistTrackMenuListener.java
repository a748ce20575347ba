/*
 * Applies the playlist screen's popup menu to every track held by the activity's queueAdapter. The
 * track list can be added to another playlist, queued, played or played next. The adapter's items
 * are read at click time, so the actions use the list as it stands then.
 */
package us.syvitro.marine.activities;

import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.media.MediaQuery;
import us.syvitro.marine.R;
import us.syvitro.marine.helpers.PlaylistActions;

class PlaylistTrackMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlaylistTrackActivity activity;

    PlaylistTrackMenuListener(PlaylistTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_to_playlist: {
                // Before the adapter exists each action is skipped silently.
                if (activity.queueAdapter != null) {
                    PlaylistActions.addSongsToPlaylist(activity,
                            MediaQuery.songsToIdArray(activity.queueAdapter.getItems()));
                }
                break;
            }
            case R.id.add_to_queue: {
                if (activity.queueAdapter != null) {
                    // The integer pairs match the track browser's: 2 and 2 to queue, 0 and 0 to
                    // play, 1 and 1 to play next.
                    activity.enqueueSongs(2, activity.queueAdapter.getItems(), 2);
                }
                break;
            }
            case R.id.play: {
                if (activity.queueAdapter != null) {
                    activity.playSongs(0, activity.queueAdapter.getItems(), 0);
                }
                break;
            }
            case R.id.play_next: {
                if (activity.queueAdapter != null) {
                    activity.enqueueSongs(1, activity.queueAdapter.getItems(), 1);
                }
                break;
            }
            default: {
                Log.e("BrowseActivity", "Unknown menu item pressed");
                break;
            }
        }
        // Returns false for every item, handled or not.
        return false;
    }
}
