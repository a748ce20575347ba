/*
 * Shows a reorderable list of LibraryItem rows for the advrecyclerview drag manager; each row has
 * a title, an enable checkbox and a drag handle. The manager calls onCheckCanStartDrag to test
 * whether a touch is on the handle. It calls onMoveItem as a row passes others, and that method
 * reorders the list in place. onItemDragStarted and onItemDragFinished, called before and after
 * each drag, both redraw every row. Checkbox changes are written straight into the items, so
 * getItems returns the new order and flags.
 */
package us.syvitro.marine.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.List;

import app.prompt.ActivityLauncher;
import app.media.ThemeSettings;
import app.model.LibraryItem;
import us.syvitro.marine.R;

public class DraggableListAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {

    private List<LibraryItem> items;

    public DraggableListAdapter(List<LibraryItem> items) {
        this.items = items;
        // Stable ids let RecyclerView follow a row by id while it moves. getItemId takes them from
        // each item's hashCode, so two items with equal hash codes share an id.
        setHasStableIds(true);
    }

    public List<LibraryItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DraggableViewHolder itemHolder = (DraggableViewHolder) holder;
        LibraryItem item = items.get(position);
        // The new listener is set before setChecked. Otherwise the recycled holder's old listener
        // would write this row's state into the item it was bound to before. The callback from
        // setChecked writes the same value back into this item.
        itemHolder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, item));
        itemHolder.checkBox.setChecked(item.isEnabled());
        itemHolder.titleView.setText(item.getName());

    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        final DraggableViewHolder itemHolder = (DraggableViewHolder) holder;

        View containerView = itemHolder.container;
        View dragHandleView = itemHolder.dragHandle;

        // Converts the touch point from RecyclerView coordinates into the row's own coordinates,
        // including its current translation. Adding 0.5 before the int cast rounds a non-negative
        // translation to the nearest pixel.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ActivityLauncher.isPointInView(dragHandleView, x - offsetX, y - offsetY);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        boolean isDark = ThemeSettings.getInstance().darkTheme;
        // The layout is chosen from the theme flag when the holder is created, so after a theme
        // change only new holders show the new look.
        final View itemLayout = inflater.inflate(isDark ? R.layout.drag_drop_list_item_dark : R.layout.drag_drop_list_item_light,
                parent, false);
        return new DraggableViewHolder(itemLayout);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Returning null here and true from onCheckCanDrop lets a row be dragged to and dropped at
        // any position.
        return null;
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d("MyDraggableItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        // remove(item) removes the first equal element, which is the one at fromPosition unless an
        // earlier element equals it. Moving from 0 to 2 in [A, B, C] gives [B, C] and then [B, C,
        // A].
        final LibraryItem item = items.get(fromPosition);

        items.remove(item);
        items.add(toPosition, item);

        // Only the moved row is reported during the drag; the full redraw waits for
        // onItemDragFinished.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    public static class DraggableViewHolder extends AbstractDraggableItemViewHolder {
        public RelativeLayout container;
        public View dragHandle;
        public TextView titleView;
        public CheckBox checkBox;

        public DraggableViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container1);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            titleView = (TextView) itemView.findViewById(R.id.line_one);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

}
