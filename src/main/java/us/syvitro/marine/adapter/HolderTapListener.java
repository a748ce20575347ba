/*
 * Passes a click on a search row to the holder's listener as onItemAction with its current adapter
 * position. It skips the call when there is no listener or the row has been removed.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class HolderTapListener implements View.OnClickListener {
    final SearchAdapter.SearchViewHolder holder;

    HolderTapListener(SearchAdapter.SearchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            holder.listener.onItemAction(view, holder.getAdapterPosition());
        }
    }
}
