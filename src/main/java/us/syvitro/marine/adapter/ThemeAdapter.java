/*
 * Binds each IntValue entry to a SelectableViewHolder along with the selected position, with no
 * header or footer rows. Item clicks go to the ItemClickListener2 handed to every holder. The
 * owner calls setSelectedPosition to move the selection, and that redraws the whole grid.
 */
package us.syvitro.marine.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.listener.ItemClickListener2;
import app.media.AppSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.IntValue;
import us.syvitro.marine.viewholders.SelectableViewHolder;

/**
 * Grid of theme background drawables; items holds IntValue entries.
 */
public class ThemeAdapter extends BaseListAdapter<RecyclerView.ViewHolder, Object, IntValue, Object> {

    private ItemClickListener2 actionListener;
    private int selectedPosition = 0;
    private ImageLoader imageLoader;

    public ThemeAdapter(AppCompatActivity context, List<IntValue> items, ItemClickListener2 actionListener) {
        // Replaces the base class's empty list with the caller's list, kept by reference.
        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
        this.actionListener = actionListener;
        // The selected background position is read once here. setSelectedPosition is the only later update.
        selectedPosition = AppSettings.getInstance2(context).getThemeBackgroundPos();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
        IntValue item = items.get(position);
        // Every item receives the same selectedPosition, which is why a change to it redraws all
        // items.
        viewHolder.bind(item, selectedPosition);
    }

    @Override
    public int getItemCount() {
        // Ignores any header, so every adapter position maps directly to an index in items.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SelectableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_drawable_item,
                parent, false), actionListener);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // The base only asks for header or footer holders for view types -2 and -3. Without a
        // header, getItemViewType never returns those types, so these factories are not called.
        return null;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
