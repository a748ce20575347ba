package lib.music.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base of the app's loaders: loads in the background once started and keeps the result, so a
 * restarted screen gets it again without a new load. Subclasses implement loadInBackground().
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

    private T result;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
