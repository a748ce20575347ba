/*
 * Runs a normal CursorLoader query, but logs any exception and returns a null cursor instead, so a
 * failing query does not throw out of the loader.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SongCursorLoader extends androidx.loader.content.CursorLoader {
    public SongCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            cursor = super.loadInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
}
