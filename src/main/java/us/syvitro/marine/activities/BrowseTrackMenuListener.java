/*
 * Maps popup menu choices on the track browsing screen to actions on the songs of the activity's
 * currentItem: add them to a playlist, queue them, play them, or play them next.
 */
package us.syvitro.marine.activities;

import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import us.syvitro.marine.R;

class BrowseTrackMenuListener implements PopupMenu.OnMenuItemClickListener {
    final BrowseTrackActivity activity;

    BrowseTrackMenuListener(BrowseTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no current item there is nothing to act on, so every choice is ignored, even an
        // unknown id, and nothing is logged.
        if (activity.currentItem == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.add_to_playlist: {
                activity.addTracksToPlaylist();
                break;
            }
            case R.id.add_to_queue: {
                // enqueueSongs and playSongs take the song list between two integers, and each
                // item uses its own pair: 2 and 2 here, 0 and 0 for play, 1 and 1 for play next.
                activity.enqueueSongs(2, activity.currentItem.songs, 2);
                break;
            }
            case R.id.play: {
                activity.playSongs(0, activity.currentItem.songs, 0);
                break;
            }
            case R.id.play_next: {
                activity.enqueueSongs(1, activity.currentItem.songs, 1);
                break;
            }
            default: {
                Log.e("BrowseActivity", "Unknown menu item pressed");
                break;
            }
        }
        return false;
    }
}
