/*
 * Handles the popup menu for one row of the play queue, with the song and its row index captured
 * when the menu is built. Items are matched against string resource ids, so the menu must be
 * filled with those values as item ids. Each choice is one call on the activity, except adding to
 * a playlist, which goes through PlaylistActions.
 */
package us.syvitro.marine.activities;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.model.Song;
import us.syvitro.marine.R;
import us.syvitro.marine.helpers.PlaylistActions;

class PlayQueueMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlayQueueActivity activity;
    final Song item;
    /**
     * Row index at the time the menu was opened; only the remove item uses it.
     */
    final int position;

    PlayQueueMenuListener(PlayQueueActivity activity, Song song, int position) {
        this.activity = activity;
        this.item = song;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.string.go_album: {
                activity.goToAlbum(item);
                break;
            }
            case R.string.go_artist: {
                activity.goToArtist(item);
                break;
            }
            case R.string.add_to_playlist: {
                // Only the song id is passed for playlist addition, not the Song object.
                PlaylistActions.addSongToPlaylist(activity, item.getSongId());
                break;
            }
            case R.string.play: {
                activity.playSong(item);
                break;
            }
            case R.string.share: {
                activity.shareSong(item);
                break;
            }
            case R.string.delete: {
                activity.deleteSong(item);
                break;
            }
            case R.string.remove: {
                activity.removeFromQueue(position);
                break;
            }
            // Unmatched ids are ignored, with no log.
            default: {
            }
        }
        // Returns false for every item, handled or not.
        return false;
    }
}
