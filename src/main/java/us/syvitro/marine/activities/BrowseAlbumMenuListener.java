/*
 * Handles the popup menu of the album browsing screen by turning the chosen item into a call on
 * the owning BrowseAlbumActivity or on its music service. The queue items (add to queue, play,
 * play next) fetch every song id for the activity's artistId through MediaQuery. They pass that
 * array to musicService.enqueue and differ only in the two integers they pass. The playlist item
 * leaves all work to the activity.
 */
package us.syvitro.marine.activities;

import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.media.MediaQuery;
import us.syvitro.marine.R;

class BrowseAlbumMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Owning screen; its artistId and musicService are read again on every click rather than
     * captured when the menu is built.
     */
    final BrowseAlbumActivity activity;

    BrowseAlbumMenuListener(BrowseAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_to_playlist: {
                activity.addAlbumsToPlaylist();
                break;
            }
            case R.id.add_to_queue: {
                // A RemoteException from the service call is caught and dropped, so the menu
                // closes with no message either way.
                try {
                    long[] songIds = MediaQuery.getSongIdsByArtistId(activity, activity.artistId);
                    // The service can be unbound; the ids are still queried, but nothing is
                    // queued.
                    if (activity.musicService != null) {
                        activity.musicService.enqueue(songIds, 2, 0);
                    }
                } catch (RemoteException e) {
                }
                break;
            }
            case R.id.play: {
                try {
                    long[] songIds = MediaQuery.getSongIdsByArtistId(activity, activity.artistId);
                    if (activity.musicService != null) {
                        // The same ids as add to queue, but with 0 and 0 instead of 2 and 0.
                        activity.musicService.enqueue(songIds, 0, 0);
                    }
                } catch (RemoteException e) {
                }
                break;
            }
            case R.id.play_next: {
                try {
                    long[] songIds = MediaQuery.getSongIdsByArtistId(activity, activity.artistId);
                    if (activity.musicService != null) {
                        activity.musicService.enqueue(songIds, 1, 1);
                    }
                } catch (RemoteException e) {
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
