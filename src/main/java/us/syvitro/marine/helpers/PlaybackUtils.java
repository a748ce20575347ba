package us.syvitro.marine.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.media.FileUtils;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;

/**
 * Static helpers over the playback service. A null service or a RemoteException gives the
 * "nothing playing" answer.
 */
public class PlaybackUtils {

	public static boolean isPlaying(IMusicService service) {
		if (service != null) {
			try {
				return service.isPlaying();
			} catch (RemoteException ignored) {
			}
		}
		return false;
	}

	public static int getPosition(IMusicService service) {
		if (service != null) {
			try {
				return (int) service.position();
			} catch (RemoteException ignored) {
			}
		}
		return 0;
	}

	public static long getCurrentAudioId(IMusicService service) {
		if (service != null) {
			try {
				return service.getAudioId();
			} catch (RemoteException ignored) {
			}
		}
		return -1;
	}

	public static long[] getQueueIds(IMusicService service) {
		if (service != null) {
			try {
				long[] queue = service.getQueue();
				if (queue != null) {
					return queue;
				}
			} catch (RemoteException ignored) {
			}
		}
		return new long[0];
	}

	/** Queues the ids (none: nothing happens); action and position as IMusicService.enqueue takes them. */
	public static void enqueue(IMusicService service, long[] ids, int action, int position) {
		if (service != null && ids != null && ids.length > 0) {
			try {
				service.enqueue(ids, action, position);
			} catch (RemoteException ignored) {
			}
		}
	}

	/** "_id IN (?,...)" for the ids; their values are put into args (as long as ids). */
	public static String idSelection(long[] ids, String[] args) {
		StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(ids[i]);
		}
		return where.append(")").toString();
	}

	/** Equalizer band that holds the frequency (milliHertz), or 0. */
	public static int findBand(IMusicService service, int frequency) {
		if (service != null) {
			try {
				return service.getBand(frequency);
			} catch (RemoteException ignored) {
			}
		}
		return 0;
	}

	/**
	 * Deletes the tracks: removes them from the queue, from the media store and from storage,
	 * then tells the screens to reload.
	 */
	public static void deleteTracks(IMusicService service, Activity activity, long[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		ContentResolver resolver = activity.getContentResolver();
		String[] args = new String[ids.length];
		String where = idSelection(ids, args);
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
				where, args, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					if (service != null) {
						try {
							service.removeTrack(id, false);
						} catch (RemoteException ignored) {
						}
					}
				}
				resolver.delete(uri, where, args);
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (path != null && !new File(path).delete()) {
						DocumentFile document = FileUtils.findSdCardDocumentFile(activity, new File(path));
						if (document != null) {
							document.delete();
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
		resolver.notifyChange(Uri.parse("content://media"), null);
		activity.sendBroadcast(new Intent(MusicService.REFRESH));
	}
}
