/*
 * Builds a PlayerState for one song id: the song from MediaQuery plus a TrackInfo filled from the
 * file's tags with jaudiotagger. A null id or an unknown song gives an empty PlayerState with
 * neither part set.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import lib.music.loader.BaseLoader;
import app.model.Song;
import app.media.MediaQuery;
import us.syvitro.marine.model.PlayerState;
import us.syvitro.marine.model.TrackInfo;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class SongMetadataLoader extends BaseLoader {

	private Long songId;

	public SongMetadataLoader(Context context, Long songId) {
		super(context);
		this.songId = songId;
	}

	@Override
	public Object loadInBackground() {

		PlayerState playerState = new PlayerState();

		if (songId == null) {
			return playerState;
		}

		Song song = MediaQuery.getSongById(getContext(), songId);

		if (song == null) {
			return playerState;
		}

		playerState.setSong(song);

		// Any read failure is only logged, and the TrackInfo keeps the fields set before it and is
		// still attached. A file with no tag makes getTag return null, which throws at the first
		// getFirst and leaves the TrackInfo empty.
		TrackInfo info = new TrackInfo();
		try {

			org.jaudiotagger.audio.AudioFile baseAudioFile = AudioFileIO.read(new File(song.getPath()));
			Tag tag = baseAudioFile.getTag();
			info.setTitle(tag.getFirst(FieldKey.TITLE));
			info.setArtist(tag.getFirst(FieldKey.ARTIST));
			info.setAlbum(tag.getFirst(FieldKey.ALBUM));
			info.setAlbumArtist(tag.getFirst(FieldKey.ALBUM_ARTIST));
			info.setGenre(tag.getFirst(FieldKey.GENRE));
			// The composer field is filled from the PRODUCER tag field.
			info.setComposer(tag.getFirst(FieldKey.PRODUCER));
			info.setYear(tag.getFirst(FieldKey.YEAR));
			info.setTrackNumber(tag.getFirst(FieldKey.TRACK));

			info.setTrackTotal(tag.getFirst(FieldKey.TRACK_TOTAL));
			info.setComment(tag.getFirst(FieldKey.COMMENT));
			info.setLyrics(tag.getFirst(FieldKey.LYRICS));

		} catch (CannotReadException exception) {
			exception.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ReadOnlyFileException exception) {
			exception.printStackTrace();
		} catch (InvalidAudioFrameException exception) {
			exception.printStackTrace();
		} catch (TagException exception) {
			exception.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		playerState.setTrackInfo(info);
		return playerState;
	}
}
