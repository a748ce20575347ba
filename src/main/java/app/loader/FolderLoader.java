/*
 * Counts audio files per containing folder by scanning the media store's file paths, drops folders
 * on the excluded list, and turns each remaining folder into a NamedItem. The show-all-audio
 * setting decides whether non-music audio is counted.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.AppSettings;
import app.media.MediaQuery;
import app.model.NamedItem;
import app.prompt.ActivityLauncher;
import lib.music.loader.BaseLoader;

/**
 * Loads every folder that holds audio files (its one caller passes no path), one
 * NamedItem per folder: display name = folder path, sort name = folder name, group key = number
 * of songs, position 0 (a folder row). Excluded folders are left out. Sorted by folder name.
 */
public class FolderLoader extends BaseLoader<List<NamedItem>> {

    /**
     * The path argument is not stored; every load scans all folders.
     */
    public FolderLoader(Context context, String path) {
        super(context);
    }

    @Override
    public List<NamedItem> loadInBackground() {
        Context context = getContext();
        String selection = null;
        if (!AppSettings.getInstance(context).isShowAllAudio()) {
            selection = "is_music=1";
        }
        ArrayList<String> ignorePaths = AppSettings.getInstance(context).getExcludedPaths(context);
        HashMap<String, Integer> counts = new HashMap<>();
        Cursor cursor = MediaQuery.query2(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A missing path reads as empty text and is then skipped for having no separator.
                String file = ActivityLauncher.getStringOrEmpty(cursor, 0);
                int slashIndex = file.lastIndexOf(File.separator);
                if (slashIndex < 0) {
                    continue;
                }
                // Example: /storage/Music/Rock/a.mp3 gives the folder /storage/Music/Rock, and
                // later the sort name Rock.
                String folder = file.substring(0, slashIndex);
                boolean ignored = false;
                if (ignorePaths != null) {
                    for (String ignorePath : ignorePaths) {
                        // Only the exact folder matches, ignoring case; subfolders of an excluded
                        // folder are still counted.
                        if (ignorePath.equalsIgnoreCase(folder)) {
                            ignored = true;
                            break;
                        }
                    }
                }
                if (!ignored) {
                    Integer count = counts.get(folder);
                    // Three files in one folder give a count of 3, stored later as the group key
                    // "3".
                    counts.put(folder, count == null ? 1 : count + 1);
                }
            }
            cursor.close();
        }
        List<NamedItem> folders = new ArrayList<>(counts.size());
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            NamedItem item = new NamedItem(entry.getKey());
            item.setSortName(new File(entry.getKey()).getName());
            item.setGroupKey(String.valueOf(entry.getValue()));
            item.setPosition(0);
            folders.add(item);
        }
        // HashMap order is arbitrary, so this sort is what fixes the row order.
        Collections.sort(folders);
        return folders;
    }
}
