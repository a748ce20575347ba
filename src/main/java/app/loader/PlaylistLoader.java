package app.loader;

import android.content.Context;

import java.util.List;

import app.media.MediaQuery;
import app.model.Playlist;
import lib.music.loader.BaseLoader;

/**
 * Loads the smart playlists and the user's playlists for the given theme flavour.
 */
public class PlaylistLoader extends BaseLoader<List<Playlist>> {

    private String flavour;

    public PlaylistLoader(Context context, String flavour) {
        super(context);
        this.flavour = flavour;
    }

    @Override
    public List<Playlist> loadInBackground() {
        return MediaQuery.getPlaylists(getContext(), flavour);
    }
}
