package app.core.loader;

import android.content.Context;

import java.util.List;

import app.media.MediaQuery;
import app.model.Song;
import lib.music.loader.BaseLoader;

/**
 * Loads the last added songs (the smart playlist -2 of MediaQuery).
 */
public class RecentlyAddedLoader extends BaseLoader<List<Song>> {

    public RecentlyAddedLoader(Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        return MediaQuery.getPlaylistSongs(getContext(), -2L);
    }
}
