/*
 * Loads a list of path strings from one of two sources picked by mode. Mode 0 reads a
 * comma-terminated string from the "ignore" shared preferences, and any other value asks
 * AppSettings for its excluded paths. The result is never null.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.content.SharedPreferences;

import lib.music.loader.BaseLoader;
import app.media.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class IgnoreListLoader extends BaseLoader {

    private int mode;

    public IgnoreListLoader(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public Object loadInBackground() {

        ArrayList<String> paths = null;
        if (mode == 0) {
            AppSettings.getInstance(getContext());
            Context context = getContext();
            SharedPreferences preferences = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
            String ignoreAll = preferences.getString("ignoreall", null);

            // stored as a comma-terminated list
            if (ignoreAll != null && ignoreAll.length() >= 2) {
                // Drops the trailing comma before splitting, so "a,b," gives ["a", "b"]; the
                // length check turns a lone comma into an empty list.
                paths = new ArrayList<>(Arrays.asList(ignoreAll.substring(0, ignoreAll.length() - 1).split(",")));

            }
        } else {
            paths = AppSettings.getInstance(getContext()).getExcludedPaths(getContext());
        }

        if (paths == null) {
            paths = new ArrayList<>(0);
        }

        return paths;
    }
}
