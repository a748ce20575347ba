package app.core.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaQuery;
import app.model.Song;
import lib.music.loader.BaseLoader;

/**
 * Loads songs from the media store through MediaQuery. Built with an album id, playlist id or folder,
 * the first one that is not null narrows the songs (all null: every song, in the song sort order).
 * Built with a limit, it loads the recently played songs, newest first, at most limit of them
 * (0: all).
 */
public class SongLoader extends BaseLoader<List<Song>> {

    private Long albumId;
    private Long artistId;
    private Long playlistId;
    private String folderPath;
    private int recentLimit = -1;

    public SongLoader(Context context, Long albumId, Long artistId, Long playlistId, Long genreId, String folderPath, String searchString) {
        super(context);
        this.albumId = albumId;
        this.artistId = artistId;
        this.playlistId = playlistId;
        this.folderPath = folderPath;
    }

    public SongLoader(Context context, int limit) {
        super(context);
        this.recentLimit = limit;
    }

    @Override
    public List<Song> loadInBackground() {
        Context context = getContext();
        if (recentLimit >= 0) {
            return limit(MediaQuery.getPlaylistSongs(context, -4L), recentLimit);
        } else if (albumId != null) {
            return MediaQuery.getSongsByAlbumAndArtist(context, albumId, artistId);
        } else if (playlistId != null) {
            return MediaQuery.getPlaylistSongs(context, playlistId);
        } else if (folderPath != null) {
            return MediaQuery.getSongsByFolder(context, folderPath);
        }
        return MediaQuery.getAllSongs(context);
    }

    /**
     * The first limit songs of the list, or the list itself when limit is 0 or not smaller.
     */
    static List<Song> limit(List<Song> songs, int limit) {
        if (songs != null && limit > 0 && songs.size() > limit) {
            return new ArrayList<>(songs.subList(0, limit));
        }
        return songs;
    }
}
