/*
 * Drives a RecyclerFragment from a loader: once the activity is attached, the loader with
 * getLoaderId is started. onCreateLoader shows the progress header, and onLoadFinished hides it,
 * creates the adapter on the first result, and either fills it or shows the empty text. Subclasses
 * supply the loader, adapter, layout manager and empty text, and every finished load reaches
 * onDataLoaded.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.ViewHolderAdapter;

import us.syvitro.marine.R;

public abstract class LoaderRecyclerFragment<T extends ViewHolderAdapter<?, F, ?>, F> extends RecyclerFragment<T> implements LoaderManager.LoaderCallbacks {

    protected void showEmptyView() {
        TextView emptyTV = (TextView) rootView.findViewById(R.id.empty);
        emptyTV.setText(getEmptyText(activity));
        emptyTV.setVisibility(View.VISIBLE);
    }

    protected abstract String getEmptyText(AppCompatActivity activity);

    @Override
    public Loader<List<F>> onCreateLoader(int id, Bundle args) {
        // The progress header stays visible until the load result arrives in onLoadFinished().
        showProgress(true);
        return createLoader(id, args);
    }

    protected abstract Loader<List<F>> createLoader(int id, Bundle args);

    @Override
    public void onLoaderReset(Loader loader) {
        resetLoader(loader);
    }

    protected abstract void resetLoader(Loader<List<F>> loader);

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<F> loadedItems = (List<F>) data;
        showProgress(false);
        // The adapter is created lazily on the first result and then reused; it is set on the list
        // only if the list has no adapter yet.
        if (adapter == null) {
            adapter = createAdapter();
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
        TextView emptyTV = (TextView) rootView.findViewById(R.id.empty);
        if ((loadedItems != null) &&
                (!loadedItems.isEmpty())) {
            emptyTV.setVisibility(View.GONE);

            // The loaded list reference itself is assigned to adapter.items, so the adapter shows
            // the loader's own list.
            adapter.items = loadedItems;
            adapter.notifyDataSetChanged();

            // The layout manager is attached only on a non-empty result, so an empty first load
            // leaves the list without one until data arrives.
            if (recyclerView.getLayoutManager() == null) {
                RecyclerView.LayoutManager layoutManager = createLayoutManager();
                recyclerView.setLayoutManager(layoutManager);
            }
            onDataLoaded(loader, loadedItems);
        } else {
            // Null or empty data clears the adapter and shows the empty text, and onDataLoaded
            // still runs with that null or empty list.
            if (adapter != null)
                adapter.clear();
            emptyTV.setText(getEmptyText(activity));

            emptyTV.setVisibility(View.VISIBLE);
            onDataLoaded(loader, loadedItems);
        }
    }

    protected abstract void onDataLoaded(Loader<List<F>> loader, List<F> items);

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Override
    protected void onActivityAttached(AppCompatActivity activity) {
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    protected abstract int getLoaderId();
}
