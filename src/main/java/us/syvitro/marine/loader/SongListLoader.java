/*
 * Turns the current playback queue into Song objects paired with image-cache keys for display. It
 * reads each row of a QueueCursor in queue order and builds the album-art URI from the album id.
 * It picks an artist-image or song-artwork key according to the settings, then closes the cursor
 * and returns both parallel lists in a MediaLists.
 */
package us.syvitro.marine.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;

import app.prompt.ActivityLauncher;
import lib.music.loader.BaseLoader;
import app.media.AppSettings;
import app.media.DurationFormatter;
import app.model.Song;
import us.syvitro.marine.model.MediaLists;
import us.syvitro.marine.model.NamePair;
import us.syvitro.marine.service.QueueHolder;

import java.util.ArrayList;

public class SongListLoader extends BaseLoader {
    private QueueHolder service;

    public SongListLoader(Context context, QueueHolder service) {
        super(context);
        this.service = service;
    }

    @Override
    public Object loadInBackground() {
        final Context context = getContext();
        QueueCursor playing = new QueueCursor(context, service);
        // Both lists are sized to the queue length and stay parallel: index i of names belongs to
        // index i of songsList.
        ArrayList<Song> songsList = new ArrayList<>(playing.getCount());
        ArrayList<NamePair> names = new ArrayList<>(playing.getCount());

        final boolean showArtistPictures = AppSettings.getInstance2(getContext()).isUseArtistImagePlaying();
        final boolean preferEmbedded = AppSettings.getInstance2(getContext()).isPreferEmbedded();
        if (playing.moveToFirst()) {
            do {
                // Columns 0 to 4 rely on QueueCursor's projection order (id, title, artist, album,
                // duration); the rest are looked up by name.
                long id = playing.getLong(0);
                String title = playing.getString(1);
                String artist = playing.getString(2);
                String album = playing.getString(3);
                int duration = playing.getInt(4);
                long albumId = playing.getLong(playing.getColumnIndex(AudioColumns.ALBUM_ID));
                long artistId = playing.getLong(playing.getColumnIndex(AudioColumns.ARTIST_ID));
                String path = playing.getString(playing.getColumnIndex(AudioColumns.DATA));
                String albumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
                // With artist images enabled, every row of one artist shares a key; otherwise the
                // key is built from the embedded-art preference together with the album, path and
                // art URI values.
                String key = showArtistPictures ? ActivityLauncher.buildArtistKey(artistId, artist)
                        : ActivityLauncher.buildSongKey(preferEmbedded, albumId, artist, album, path, albumUri);
                NamePair namePair = new NamePair(key, title);
                String durationstr = DurationFormatter.formatDuration(duration);
                // getPosition is the queue index, so a song repeated in the queue gets a distinct
                // position for each entry.
                int position = playing.getPosition();
                Song song = new Song(id, title, artist, album, duration, albumId, durationstr, artistId, path, albumUri, position);
                songsList.add(song);
                names.add(namePair);
            } while (playing.moveToNext());
        }
        playing.close();
        return new MediaLists(songsList, names);
    }


}
