package lib.core.loaders;

import android.content.Context;

import java.util.List;

import app.media.MediaQuery;
import app.model.Album;
import lib.music.loader.BaseLoader;

/**
 * Loads the albums of one artist, or every album when no artist id is given, in the album sort
 * order.
 */
public class AlbumLoader extends BaseLoader<List<Album>> {

    private Long artistId;
    private String artistName;

    public AlbumLoader(Context context, Long artistId, String artistName) {
        super(context);
        this.artistId = artistId;
        this.artistName = artistName;
    }

    @Override
    public List<Album> loadInBackground() {
        if (artistId == null) {
            return MediaQuery.getAllAlbums(getContext());
        }
        return MediaQuery.getAlbumsByArtist(getContext(), artistId, artistName);
    }
}
