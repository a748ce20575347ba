/*
 * Long-click handler for queue rows that hands the row's current adapter position to
 * QueueAdapter's itemEventListener.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemLongClickListener implements View.OnLongClickListener {

    final QueueAdapter adapter;
    final QueueAdapter.QueueViewHolder holder;

    ItemLongClickListener(QueueAdapter adapter,
                          QueueAdapter.QueueViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only if a listener exists, the row has a position and the listener consumes
        // the event; otherwise returning false leaves the long press unconsumed.
        return adapter.itemEventListener != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && adapter.itemEventListener.onItemLongClick(
                        v, holder.getAdapterPosition());
    }
}
