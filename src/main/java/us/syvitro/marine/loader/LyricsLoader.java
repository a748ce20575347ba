/*
 * Reads the lyrics tag of the queue store's current track by resolving the track's file path and
 * opening the file with jaudiotagger. A missing path, a file without a tag, any exception or
 * running out of memory while reading all give an empty string.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import lib.music.loader.BaseLoader;
import us.syvitro.marine.service.QueueStore;
import us.syvitro.marine.util.PathUtils;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class LyricsLoader extends BaseLoader {

	private QueueStore songSource;

	public LyricsLoader(Context context, QueueStore songSource) {
		super(context);
		this.songSource = songSource;
	}

	@Override
	public Object loadInBackground() {

		String path = PathUtils.getFilePath(getContext(), this.songSource.getCurrentTrack());
		if (path != null) {
			try {
				AudioFile baseAudioFile = AudioFileIO.read(new File(path));
				if (baseAudioFile != null) {
					Tag tag = baseAudioFile.getTag();
					if (tag != null) {
						return tag.getFirst(FieldKey.LYRICS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			}
		}

		return "";
	}
}
