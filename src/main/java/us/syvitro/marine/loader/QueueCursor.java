/*
 * Presents the playback queue as a Cursor whose rows follow queue order, although the media-store
 * query returns the tracks sorted by id. loadSongs fetches the queue ids from the service and
 * queries all of them in one IN clause. It records the returned ids in loadedIds and asks the
 * service to drop queue entries that have no row. onMove then maps each queue position to its
 * cursor row by binary search on loadedIds. getCount reports the queue length, and requery repeats
 * the whole load.
 */
package us.syvitro.marine.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import app.prompt.ActivityLauncher;
import app.media.MediaQuery;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.QueueHolder;
import us.syvitro.marine.helpers.PlaybackUtils;

import java.util.Arrays;

@SuppressLint("NewApi")
public class QueueCursor extends AbstractCursor {

    private static final String[] PROJECTION = new String[]{
            BaseColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM,
            AudioColumns.DURATION, AudioColumns.ALBUM_ID, AudioColumns.ARTIST_ID, AudioColumns.DATA
    };
    /**
     * Ids of the rows in cursor, in cursor order; they are ascending because the query sorts by
     * _ID, which the Arrays.binarySearch calls in loadSongs and onMove require.
     */
    private long[] loadedIds;
    /**
     * Queue ids in play order; a position of this cursor is an index into this array.
     */
    private long[] songIds;
    private QueueHolder service;
    private final Context context;
    private Cursor cursor;
    /**
     * Queue length after pruning, not the row count of cursor; duplicate queue ids share one row.
     */
    private int count;

    public QueueCursor(Context context, QueueHolder service) {
        this.context = context;
        this.service = service;
        loadSongs();
    }

    private void loadSongs() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        songIds = PlaybackUtils.getQueueIds(service.getMusicService());
        count = songIds.length;
        if (count == 0) {
            return;
        }
        // For queue ids 5 and 9 the selection becomes "_id IN (5,9)".
        StringBuilder sb = new StringBuilder(BaseColumns._ID + " IN (");
        for (int i = 0; i < count; i++) {
            sb.append(songIds[i]);
            if (i < count - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        cursor = MediaQuery.query2(
                context,
                Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                sb.toString(),
                null,
                BaseColumns._ID);

        // With no cursor the wrapper reports zero rows.
        if (cursor == null) {
            count = 0;
            return;
        }
        int removed = 0;
        int cursorCount = cursor.getCount();
        loadedIds = new long[cursorCount];

        cursor.moveToFirst();
        int colIdx = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        for (int i = 0; i < cursorCount; i++) {
            // Copies each row's id in cursor order, then rewinds.
            loadedIds[i] = ActivityLauncher.getLongOrZero(cursor, colIdx);
            cursor.moveToNext();
        }
        cursor.moveToFirst();

        // queue entries missing from the media store are handed to the service
        for (int i = songIds.length - 1; i >= 0; i--) {
            long id = songIds[i];
            int crsridx = Arrays.binarySearch(loadedIds, id);
            // A negative search result means this queue id has no media-store row. Its
            // removeTrack result is added to the total; a missing service or a RemoteException
            // adds 0.
            if (crsridx < 0) {
                IMusicService musicService = service.getMusicService();
                int found;
                if (musicService != null) {
                    try {
                        found = musicService.removeTrack(id, false);
                    } catch (RemoteException e) {
                        found = 0;
                    }
                } else {
                    found = 0;
                }
                removed += found;
            }
        }

        // Only a removal refreshes the queue ids; the removed ids never had rows, so loadedIds and
        // the open cursor are kept, while an emptied queue clears loadedIds so onMove fails.
        if (removed > 0) {
            songIds = PlaybackUtils.getQueueIds(service.getMusicService());
            count = songIds.length;
            if (count == 0) {
                loadedIds = null;
                return;
            }
        }
    }

    @Override
    public void close() {
        // Exceptions from closing the wrapped cursor are swallowed so super.close() still runs.
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception err) {
        }
        super.close();
    }

    @Override
    public void deactivate() {
        if (cursor != null) {
            cursor.deactivate();
        }
    }

    @Override
    public String[] getColumnNames() {
        return PROJECTION;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public int getInt(int column) {
        // A failing read notifies content observers through onChange(true) and yields 0; getLong
        // and getString follow the same pattern with 0 and an empty string.
        try {
            return cursor.getInt(column);
        } catch (Exception e) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public long getLong(int column) {
        try {
            return cursor.getLong(column);
        } catch (Exception e) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public String getString(int column) {
        try {
            return cursor.getString(column);
        } catch (Exception e) {
            onChange(true);
            return "";
        }
    }

    @Override
    public int getType(int column) {
        return cursor.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return true;
        }

        // Refuses positions past the end of the queue, and any move once the load left no ids.
        if (songIds == null || loadedIds == null || newPosition >= songIds.length) {
            return false;
        }

        // Example: queue {30, 10, 20} with rows sorted as {10, 20, 30}; moving to position 0 looks
        // up 30, finds index 2 and moves the wrapped cursor to row 2.
        int idx = Arrays.binarySearch(loadedIds, songIds[newPosition]);

        return cursor.moveToPosition(idx);
    }

    @Override
    public boolean requery() {
        // Rebuilds from the service's current queue, so removals and reorders become visible.
        loadSongs();
        return true;
    }


}
