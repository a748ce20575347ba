/*
 * Runs artwork loads for a music service on the thread-pool executor, keeping at most one tracked
 * task per integer id in a lazily built map. A new request for an id cancels that id's earlier
 * task if it has not finished, and a task reaching onPostExecute removes its id from the map;
 * results go to the caller's callback.
 */
package us.syvitro.marine.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import us.syvitro.marine.cache.task.ArtworkOptions;
import us.syvitro.marine.cache.task.BitmapLoadTask;
import us.syvitro.marine.service.MusicService;

public class BitmapCache {
    /**
     * Created lazily by the first getInstance call.
     */
    private static BitmapCache instance;
    /**
     * Every load starts from this one options object; each task converts its own copy of it.
     */
    public ArtworkOptions options = new ArtworkOptions();
    private boolean enabled = true;
    private HashMap<Integer, BitmapLoadTask> tasks;

    public static BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }

    public BitmapCache enable() {
        enabled = true;
        return this;
    }

    public void loadBitmap(final MusicService service, int id, MusicService.BitmapCallback callback) {
        if (tasks == null)
            tasks = new HashMap<>(4);
        if (!enabled)
            callback.onBitmapLoaded(service.loadArtwork(options));
        else {
            BitmapLoadTask task = tasks.remove(id);
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
                Log.e("task", options.width + " " + options.height);
            }
            Log.e("task1", options.width + " " + options.height);

            task = new BitmapLoadTask(service, id, options, new BitmapLoadTask.Callback() {

                @Override
                public void onFinished(int taskId) {
                    tasks.remove(taskId);
                }

                @Override
                public void onBitmapReady(Bitmap bitmap, int taskId) {
                    if (callback != null)
                        callback.onBitmapLoaded(bitmap);
                }
            });

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The task is stored only after the executor accepts it; a rejected start is
                // printed and left untracked.
                tasks.put(id, task);
            } catch (RejectedExecutionException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
