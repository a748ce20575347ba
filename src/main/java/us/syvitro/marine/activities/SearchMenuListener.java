/*
 * Handles the popup menu on a search result, which can be an Artist, an Album or a Song held as a
 * plain Object. The runtime type picks one of three branches. Artists and albums are expanded
 * through MediaQuery to all their song ids, while a song is wrapped in a one-element array. Each
 * queue action then passes the array to musicService.enqueue. Menu items are matched against
 * string resource ids. Artist and album actions return true; song actions and unmatched ids end at
 * return false.
 */
package us.syvitro.marine.activities;

import android.os.RemoteException;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.model.Album;
import app.model.Artist;
import app.model.Song;
import app.media.MediaQuery;
import us.syvitro.marine.R;
import us.syvitro.marine.helpers.PlaylistActions;

class SearchMenuListener implements PopupMenu.OnMenuItemClickListener {
    final SearchActivity activity;
    /**
     * Typed as Object so that results of every kind share one listener; a value of any other type
     * makes each click a no-op returning false.
     */
    final Object item;

    SearchMenuListener(SearchActivity activity, Object item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Declared once and reused by every queue action in all three branches.
        long[] songIds;
        if (item instanceof Artist) {
            long id = ((Artist)item).getArtistId();

            // The cases differ only in the integers handed to enqueue: play passes 0 and 0, play
            // next 1 and 1, add to queue 2 and 2, shuffle all 3 and 0.
            switch (menuItem.getItemId()) {
                case R.string.play: {
                    // A RemoteException is swallowed, so the click still returns true and nothing
                    // is shown to the user.
                    try {
                        songIds = MediaQuery.getSongIdsByArtistId(activity, id);
                        // With no bound service the ids are still queried but nothing is queued.
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 0, 0);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                case R.string.add_to_playlist: {
                    // Playlist addition hands over only the artist id; no songs are queried here,
                    // unlike the queue actions.
                    PlaylistActions.addArtistToPlaylist(activity, id);
                    return true;
                }
                case R.string.play_next: {
                    try {
                        songIds = MediaQuery.getSongIdsByArtistId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 1, 1);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                case R.string.add_to_queue: {
                    try {
                        songIds = MediaQuery.getSongIdsByArtistId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 2, 2);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                case R.string.shuffle_all: {
                    try {
                        songIds = MediaQuery.getSongIdsByArtistId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 3, 0);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                default: {
                    // An unmatched id leaves the switch and reaches the final return false.
                    break;
                }
            }
        } else if (item instanceof Album) {
            long id = ((Album)item).getAlbumId();

            // Same five actions and integer pairs as for artists, with songs looked up by album
            // id.
            switch (menuItem.getItemId()) {
                case R.string.play: {
                    try {
                        songIds = MediaQuery.getSongIdsByAlbumId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 0, 0);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                case R.string.add_to_playlist: {
                    // Like the artist branch, only the album id is passed for playlist addition.
                    PlaylistActions.addAlbumToPlaylist(activity, id);
                    return true;
                }
                case R.string.play_next: {
                    try {
                        songIds = MediaQuery.getSongIdsByAlbumId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 1, 1);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                case R.string.add_to_queue: {
                    try {
                        songIds = MediaQuery.getSongIdsByAlbumId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 2, 2);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                case R.string.shuffle_all: {
                    try {
                        songIds = MediaQuery.getSongIdsByAlbumId(activity, id);
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 3, 0);
                        }
                    } catch (RemoteException e) {
                    }
                    return true;
                }
                default: {
                    break;
                }
            }
        } else if (item instanceof Song) {
            // A song needs no lookup; its own id becomes a one-element array below.
            long songId = ((Song)item).getSongId();

            // Songs have no shuffle item; only play, add to playlist, play next and add to queue
            // are matched.
            switch (menuItem.getItemId()) {
                case R.string.play: {
                    try {
                        songIds = new long[]{songId};
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 0, 0);
                        }
                    } catch (RemoteException e) {
                    }
                    // Song actions break instead of returning, so they report false even when
                    // handled.
                    break;
                }
                case R.string.add_to_playlist: {
                    PlaylistActions.addSongToPlaylist(activity, songId);
                    break;
                }
                case R.string.play_next: {
                    try {
                        songIds = new long[]{songId};
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 1, 1);
                        }
                    } catch (RemoteException e) {
                    }
                    break;
                }
                case R.string.add_to_queue: {
                    try {
                        songIds = new long[]{songId};
                        if (activity.musicService != null) {
                            activity.musicService.enqueue(songIds, 2, 2);
                        }
                    } catch (RemoteException e) {
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }
}
