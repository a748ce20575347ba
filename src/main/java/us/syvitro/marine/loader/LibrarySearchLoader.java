/*
 * Runs one library search on the loader's background thread and flattens the hits into a single
 * list. Each non-empty group of songs, albums, artists and playlists comes in that fixed order and
 * is preceded by its localized header string. The song count travels alongside the list in the
 * returned ItemList.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import lib.music.loader.BaseLoader;
import app.media.MediaQuery;
import app.model.Album;
import app.model.Artist;
import app.model.Playlist;
import app.model.Song;
import us.syvitro.marine.model.ItemList;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.R;

/**
 * Searches the library for songs, albums, artists and playlists matching a query.
 */
public class LibrarySearchLoader extends BaseLoader {

    private String query;


    /**
     * Constructor of <code>LibrarySearchLoader</code>
     *
     * @param context The {@link Context} to use
     * @param query   The text to search for
     */
    public LibrarySearchLoader(Context context, String query) {
        super(context);
        this.query = query;
    }


    @Override
    public Object loadInBackground() {
        // Example: two songs, no albums and one artist give [songs header, song, song, artists
        // header, artist]; a null or empty result adds neither a header nor items.
        ArrayList<Object> results = new ArrayList<>();
        List<Song> songsList = MediaQuery.getSongsByTitle(getContext(), query, 0);
        if (songsList != null && !songsList.isEmpty()) {
            results.add(getContext().getString(R.string.songs));
            results.addAll(songsList);
        }
        List<Album> albums = MediaQuery.searchAlbums(getContext(), query, 0);
        if (albums != null && !albums.isEmpty()) {
            results.add(getContext().getString(R.string.albums));
            results.addAll(albums);
        }
        List<Artist> artists = MediaQuery.searchArtists(getContext(), query, 0);
        if (artists != null && !artists.isEmpty()) {
            results.add(getContext().getString(R.string.artists));
            results.addAll(artists);
        }
        List<Playlist> playlist = MediaQuery.searchPlaylists(getContext(), query, 3);
        if (playlist != null && !playlist.isEmpty()) {
            results.add(getContext().getString(R.string.playlists));
            results.addAll(playlist);
        }

        // The second argument counts only songs, and is 0 when the song query returned null; the
        // other groups are not counted.
        return new ItemList(results, songsList != null ? songsList.size() : 0);
    }
}
