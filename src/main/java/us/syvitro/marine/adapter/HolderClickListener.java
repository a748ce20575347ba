/*
 * Sends a click on a search row to the holder's listener as onItemAction with the current adapter
 * position. Nothing happens without a listener or once the row is gone.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class HolderClickListener implements View.OnClickListener {
    final SearchAdapter.SearchViewHolder holder;

    HolderClickListener(SearchAdapter.SearchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            holder.listener.onItemAction(view, holder.getAdapterPosition());
        }
    }
}
