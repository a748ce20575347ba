/*
 * Base RecyclerView adapter that puts an optional header row above a list of items. It maps
 * adapter positions to item indexes and sends view creation and binding to subclass hooks chosen
 * by view type. The header uses type -2 and items use -1. Type -3 selects the footer factory, but
 * getItemViewType only returns -2 or -1.
 */
package us.syvitro.marine.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends BaseIndexedAdapter<VH> {

    /**
     * The rows currently shown. The field is public, so callers can edit it directly, but they
     * must call a notify method before the view shows the change.
     */
    public List<T> items = new ArrayList<>();
    public List<T> allItems;
    protected H header;

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    protected abstract VH createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderViewHolder(VH holder, int position);

    protected abstract void bindItemViewHolder(VH holder, int position);

    public H getHeader() {
        return header;
    }

    /**
     * With a header, adapter position 0 is the header, so the index drops by one: position 3 reads
     * items[2]. The shift is skipped when items is empty.
     */
    public T getItem(int position) {
        if (hasHeader() && items.size() > 0) {
            position--;
        }
        return items.get(position);
    }

    protected boolean hasHeader() {
        return header != null;
    }

    public int getItemCount() {
        final int offset = hasHeader() ? 1 : 0;
        // The header adds one row to the count even when items is empty.
        return items.size() + offset;
    }

    public int getItemViewType(int position) {
        boolean isHeader = hasHeader() && position == 0;
        if (isHeader) {
            return -2;
        }
        return -1;
    }

    /**
     * An index past the end only logs an error, and nothing changes.
     */
    public void removeItem(int position) {
        if (items != null && items.size() > position) {
            items.remove(position);
            notifyItemRemoved(position);
        } else {
            Log.e("Adapter", "list is null or invalid position");
        }
    }

    public void setHeader(H header) {
        // Does not notify, so the caller must refresh before the header row appears or disappears.
        this.header = header;
    }

    public void onBindViewHolder(VH holder, int position) {
        boolean isHeader = hasHeader() && position == 0;
        if (isHeader) {
            bindHeaderViewHolder(holder, position);
        } else {
            // Items get the raw adapter position, so subclasses with a header must subtract one
            // themselves, for example by using getItem.
            bindItemViewHolder(holder, position);
        }
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isHeader = viewType == -2;
        boolean isFooter = viewType == -3;
        if (isHeader) {
            return createHeaderViewHolder(parent, viewType);
        } else if (isFooter) {
            return createFooterViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

}
