/*
 * Loads the full artist list off the main thread through MediaQuery; BaseLoader keeps the result
 * and delivers it again when the screen restarts.
 */
package app.core.loader;

import android.content.Context;

import java.util.List;

import app.media.MediaQuery;
import app.model.Artist;
import lib.music.loader.BaseLoader;

/**
 * Loads every artist, in the artist sort order (MediaQuery.getAllArtists).
 */
public class ArtistLoader extends BaseLoader<List<Artist>> {

    public ArtistLoader(Context context) {
        super(context);
    }

    @Override
    public List<Artist> loadInBackground() {
        return MediaQuery.getAllArtists(getContext());
    }
}
