/*
 * Base RecyclerView adapter that shows the list in items and filters it by substring-like rules
 * left to subclasses. getFilter builds a Filter whose matches test comes from the subclass.
 * Binding and holder creation pass straight to the abstract bindItem and createItem. The first
 * filter run copies items into allItems, and every later run filters that copy, so each query
 * starts from the full list and not from the last result.
 */
package app.adapter;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.ClickableViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ListController<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
        implements Filterable {

    protected ClickableViewHolder.ItemActionListener options;
    public List<T> items;
    /**
     * Null until the first filter run; after that it is a snapshot of items taken at that moment.
     */
    public List<T> allItems;

    public ListController() {
    }

    public ListController(List<T> mSongs, final ClickableViewHolder.ItemActionListener options) {
        super();
        this.items = mSongs;
        this.options = options;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<T> temp = new ArrayList<>();
                if (allItems == null) allItems = new ArrayList<>(items);
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    // The query is lowercased before matches sees it, so "Rock" arrives as "rock"
                    // and subclasses compare against lowercase text.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allItems.size(); i++) {
                        final T data = allItems.get(i);
                        if (matches(data, constraint)) {
                            temp.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = temp.size();
                    results.values = temp;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and replaces items; after an empty query items is the
                // allItems object itself, so clearing items then empties the snapshot as well.
                items = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    protected abstract boolean matches(T data, CharSequence constraint);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItem(holder, position);
    }

    protected abstract void bindItem(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    protected abstract VH createItem(ViewGroup parent, int viewType);

    /**
     * Empties the list in place; the field holds the list given to the constructor, so the
     * caller's list is emptied too.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setOptions(ClickableViewHolder.ItemActionListener options) {
        this.options = options;
    }
}
