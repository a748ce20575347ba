package app.core.loader;

import android.content.Context;

import java.util.List;

import app.media.MediaQuery;
import app.model.Song;
import lib.music.loader.BaseLoader;

/**
 * Loads the most played songs, most played first, at most limit of them (0: all).
 */
public class MostPlayedLoader extends BaseLoader<List<Song>> {

    private int limit;

    public MostPlayedLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
    }

    @Override
    public List<Song> loadInBackground() {
        return SongLoader.limit(MediaQuery.getPlaylistSongs(getContext(), -3L), limit);
    }
}
