/*
 * Click handler for a queue row's option button. It passes the clicked view, the song captured at
 * bind time and the row's current adapter position to QueueAdapter's itemEventListener.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Song;

class ItemClickListener implements View.OnClickListener {

    final QueueAdapter adapter;
    final QueueAdapter.QueueViewHolder holder;
    final Song item;

    ItemClickListener(QueueAdapter adapter,
                      QueueAdapter.QueueViewHolder holder,
                      Song item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so a row moved since binding reports its new index;
        // NO_POSITION skips the callback.
        if (adapter.itemEventListener != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.itemEventListener.onItemMenuClick(
                    v, item, holder.getAdapterPosition());
        }
    }
}
