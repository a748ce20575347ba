/*
 * Turns song, artist or album ids into a picker of user playlists, then either appends to the
 * chosen playlist or opens a create dialog. The create dialog inserts the playlist and then
 * appends to it. The create-options, rename and delete builders return their dialog unshown, so
 * the caller must call show(); addSongsToPlaylist and the picker callbacks show theirs themselves.
 * Each write goes to MediaStore through the content resolver on the calling thread.
 */
package us.syvitro.marine.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaQuery;
import app.model.Playlist;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;

/**
 * Playlist actions: add songs to a playlist (picked from a list, or a new one), and create,
 * rename and delete playlists in the media store. Every change is announced with
 * "Main1.UPDATE_PLAYLIST_INTENT".
 */
public class PlaylistActions {

	public static void addSongToPlaylist(Activity activity, long songId) {
		addSongsToPlaylist(activity, new long[]{songId});
	}

	public static void addArtistToPlaylist(Activity activity, long artistId) {
		// The artist query may give null or an empty array; addSongsToPlaylist returns early for
		// both.
		addSongsToPlaylist(activity, MediaQuery.getSongIdsByArtistId(activity, artistId));
	}

	public static void addAlbumToPlaylist(Activity activity, long albumId) {
		addSongsToPlaylist(activity, MediaQuery.getSongIdsByAlbumId(activity, albumId));
	}

	/**
	 * Shows the user playlists with "create playlist" first; the songs go to the one picked.
	 */
	public static void addSongsToPlaylist(final Activity activity, final long[] ids) {
		// A finishing activity gets no dialog.
		if (activity.isFinishing() || ids == null || ids.length == 0) {
			return;
		}
		final List<Playlist> playlists = MediaQuery.getUserPlaylists(activity, null);
		List<String> names = new ArrayList<>();
		// Row 0 is always the create entry, so playlist names must follow in the same order as the
		// playlists list.
		names.add(activity.getString(R.string.create_playlist));
		if (playlists != null) {
			for (Playlist playlist : playlists) {
				names.add(playlist.getName());
			}
		}
		new MaterialDialog.Builder(activity)
				.title(R.string.add_to_playlist)
				.items(names)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						if (position == 0) {
							createPlaylist(activity, ids).show();
						} else {
							// List position p maps to playlists.get(p - 1); picking row 2 adds to
							// the second user playlist.
							addToPlaylist(activity, ids, playlists.get(position - 1).getPlaylistId());
						}
					}
				})
				.negativeText(R.string.cancel)
				.show();
	}

	public static void refreshPlaylists(Activity activity) {
		activity.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
	}

	public static Dialog createPlaylistDialog(Activity activity) {
		// With null ids the new playlist stays empty and only the refresh broadcast is sent.
		return createPlaylist(activity, null);
	}

	/** Options of the playlist header: create a playlist. */
	public static Dialog createOptionsDialog(final Activity activity) {
		return new MaterialDialog.Builder(activity)
				.items(activity.getString(R.string.create_playlist))
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						// There is only one item, so the position is not checked.
						createPlaylist(activity, null).show();
					}
				})
				.build();
	}

	public static Dialog renamePlaylistDialog(final Activity activity, final long playlistId, String name) {
		return new MaterialDialog.Builder(activity)
				.title(R.string.rename_playlist)
				.input(activity.getString(R.string.playlist_name), name, false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						ContentValues values = new ContentValues(1);
						// The name is trimmed, and the row is matched by its _ID.
						values.put(MediaStore.Audio.Playlists.NAME, input.toString().trim());
						activity.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
								MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
						refreshPlaylists(activity);
					}
				})
				.positiveText(R.string.rename_playlist)
				.negativeText(R.string.cancel)
				.build();
	}

	/** Asks, then deletes the playlist; onDeleted (may be null) runs afterwards. */
	public static Dialog deletePlaylistDialog(final Activity activity, final long playlistId, String name, final Runnable onDeleted) {
		return new MaterialDialog.Builder(activity)
				.title(R.string.delete_playlist)
				.content(name)
				.positiveText(R.string.delete)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
								MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
						refreshPlaylists(activity);
						// onDeleted runs after the delete and the refresh broadcast have been
						// issued.
						if (onDeleted != null) {
							onDeleted.run();
						}
					}
				})
				.build();
	}

	/** Input dialog for a new playlist; when ids is not null they are added to it. */
	static MaterialDialog createPlaylist(final Activity activity, final long[] ids) {
		return new MaterialDialog.Builder(activity)
				.title(R.string.create_playlist)
				.input(activity.getString(R.string.playlist_name), "", false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						String name = input.toString().trim();
						// A name of only spaces trims to empty and closes the dialog without
						// creating anything.
						if (TextUtils.isEmpty(name)) {
							return;
						}
						ContentValues values = new ContentValues(1);
						values.put(MediaStore.Audio.Playlists.NAME, name);
						Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
						// insert returns null when no row was created; then no songs are added and
						// no refresh is sent.
						if (uri == null) {
							return;
						}
						if (ids != null) {
							// The new playlist's id is the last path segment of the URI returned
							// by insert.
							addToPlaylist(activity, ids, Long.parseLong(uri.getLastPathSegment()));
						} else {
							refreshPlaylists(activity);
						}
					}
				})
				.positiveText(R.string.create_playlist)
				.negativeText(R.string.cancel)
				.build();
	}

	/** Appends the ids to the playlist after its last member. */
	static void addToPlaylist(Activity activity, long[] ids, long playlistId) {
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		// base stays 0 for an empty playlist. Otherwise it is the largest PLAY_ORDER plus 1, read
		// from the first row of the descending sort. Example: orders 0, 1 and 4 give base 5, and
		// three ids get 5, 6 and 7.
		int base = 0;
		Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				base = cursor.getInt(0) + 1;
			}
			cursor.close();
		}
		ContentValues[] values = new ContentValues[ids.length];
		for (int i = 0; i < ids.length; i++) {
			values[i] = new ContentValues(2);
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
		}
		int added = resolver.bulkInsert(uri, values);
		// The toast uses the count bulkInsert returns, which can be less than ids.length.
		ActivityLauncher.showToast(activity, activity.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, added, added), 0);
		refreshPlaylists(activity);
	}
}
