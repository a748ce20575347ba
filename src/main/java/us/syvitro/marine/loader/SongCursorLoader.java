package us.syvitro.marine.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SongCursorLoader extends d.n.b.b {
    public SongCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, null, null);
    }

    @Override
    public Object t() {
        Cursor cursor = null;
        try {
            cursor = w();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
}
