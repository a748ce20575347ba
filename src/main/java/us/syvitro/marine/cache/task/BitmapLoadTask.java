/*
 * Runs one artwork load as an AsyncTask. The constructor copies the given options, so the
 * background pass never writes to the caller's object; doInBackground converts the copy's size and
 * asks the service for the bitmap, and onPostExecute first reports completion and then, unless
 * cancelled, delivers the result.
 */
package us.syvitro.marine.cache.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import app.media.ArtworkCache;
import us.syvitro.marine.service.MusicService;

/**
 * Loads artwork off the main thread and reports back through Callback on the main thread.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, Object> {
    private int taskId;
    private ArtworkOptions options;
    private Callback callback;
    private MusicService service;

    public BitmapLoadTask(MusicService service, int taskId, ArtworkOptions options, Callback callback) {
        this.taskId = taskId;
        this.callback = callback;
        this.options = new ArtworkOptions(options.width, options.height, options.quality, options.sampleSize);
        this.service = service;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            long time = System.nanoTime();
            // Width and height are converted from dp to pixels in place, on the task's own copy of
            // the options given to the constructor.
            options.width = (int) ArtworkCache.getInstance().dpToPx(service, options.width);
            options.height = (int) ArtworkCache.getInstance().dpToPx(service, options.height);
            Bitmap bitmap = service.loadArtwork(options);
            Log.e("time b", System.nanoTime() - time + " ns");
            // A null bitmap or any exception both end in a null result.
            if (bitmap != null)
                return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (callback != null)
            callback.onFinished(taskId);
        if (isCancelled()) {
            Log.e("cancel", "true" + options.width + " " + options.height);
            return;
        }


        if (callback != null)
            callback.onBitmapReady(bitmap, taskId);

        Log.e("done", "push bitmap");
    }

    @Override
    protected void onPreExecute() {
        if (callback != null)
            callback.onPreExecute();
    }

    public interface Callback {

        void onFinished(int taskId);

        void onBitmapReady(Bitmap bitmap, int taskId);

        /**
         * A default no-op, so implementers need only the two other methods.
         */
        default void onPreExecute() {
        }
    }
}
