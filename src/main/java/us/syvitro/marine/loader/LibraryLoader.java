/*
 * Builds the library screen rows in order: an "All Music" label, an "All Songs" header counting
 * matching audio rows, a "Folders" header counting distinct parent folders, then a "PlayList"
 * label and the playlists when a list comes back. Both counts come from MediaStore queries shaped
 * by the app's settings.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import lib.music.loader.BaseLoader;
import app.prompt.ActivityLauncher;
import app.model.Playlist;
import app.media.AppSettings;
import app.media.MediaQuery;
import us.syvitro.marine.model.HeaderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.syvitro.marine.R;

public class LibraryLoader extends BaseLoader {

	public LibraryLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		ArrayList<Object> list = new ArrayList<>(10);
		list.add("All Music");


		Context ctx = getContext();
		String selection = null;
		int count = 0;
		if (AppSettings.getInstance(ctx).isHideShortTracks()) {
			// MediaStore durations are in milliseconds, so this hides tracks shorter than 45
			// seconds.
			selection = "duration>= 45000";
		}

		String[] ignoreList = AppSettings.getInstance(ctx).buildExcludedList(ctx, null, null);
		if (ignoreList != null) {
			StringBuilder sb = new StringBuilder();

			// Adds one "_data NOT LIKE ?" clause per excluded entry, joined by AND and bound to
			// ignoreList. Two entries give "_data NOT LIKE ?  AND _data NOT LIKE ? ".
			for (int i = 0; i < ignoreList.length; i++) {
				sb.append("_data NOT LIKE ? ");
				if (i < ignoreList.length - 1) {
					sb.append(" AND ");
				}
			}

			if (selection == null) {
				selection = sb.toString();
			} else {
				selection = selection + " AND " + sb.toString();
			}

		} else {
			ignoreList = null;
		}

		String sortOrder = AppSettings.getInstance(ctx).getSongSortOrder();
		// Only the id column is fetched, since just the row count is used.
		String[] projection = new String[]{BaseColumns._ID};
		if (!AppSettings.getInstance(ctx).isShowAllAudio()) {
			if (selection != null) {
				selection = selection + " AND " + "is_music=1";
			} else {
				selection = "is_music=1";
			}
		}

		Cursor cursor = MediaQuery.query2(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, ignoreList, sortOrder);
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		list.add(new HeaderItem(-7L, "All Songs", count, R.drawable.ic_library_music_white_24dp));


		/*
		 * folder list
		 */
		Context context = getContext();
		Uri uri = MediaStore.Files.getContentUri("external");
		String[] projection2 = new String[]{
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.TITLE,
		};
		HashMap<String, String> folderList = new HashMap<>();
		// Media type 2 is audio in MediaStore's files table.
		String selection2 = "media_type=2";
		if (!AppSettings.getInstance(context).isShowAllAudio()) {
			selection2 = selection2 + " AND is_music=1";
		}
		int count2 = 0;
		ArrayList<String> ignorePaths = AppSettings.getInstance(context).getExcludedPaths(context);
		Cursor musicCursor = MediaQuery.query2(context, uri, projection2, selection2, null, MediaStore.Files.FileColumns.TITLE + " ASC");

		if (musicCursor != null) {
			while (musicCursor.moveToNext()) {
				String path = ActivityLauncher.getStringOrEmpty(musicCursor, 0);

				if (path != null) {
					// The parent folder is the text before the last separator, so
					// "/sdcard/Music/a.mp3" gives "/sdcard/Music"; a path without a separator is
					// skipped.
					int slashIndex = path.lastIndexOf(File.separator);
					if (slashIndex >= 0) {
						path = path.substring(0, slashIndex);
						boolean ignored = false;

						// A folder is left out only when it equals an excluded path, ignoring
						// case; its subfolders still count.
						if (ignorePaths != null) {
							for (int i = 0; i < ignorePaths.size(); i++) {
								if (ignorePaths.get(i).equalsIgnoreCase(path)) {
									ignored = true;
									break;
								}
							}
						}

						// The map drops duplicates, so its size is the number of distinct folders.
						if (!ignored && folderList.get(path) == null) {
							folderList.put(path, path);
						}
					}
				}
			}

			try {
				musicCursor.close();
				count2 = folderList.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			count2 = 0;
		}
		list.add(new HeaderItem(-6L, "Folders", count2, R.drawable.icon_folderblue));


		List<Playlist> playlists = MediaQuery.getPlaylists(getContext(), "free");
		if (playlists != null) {
			list.add("PlayList");
			list.addAll(playlists);
		}

		return list;
	}

}
