package us.syvitro.marine.adapter;

import android.view.View;

/**
 * Passes the tap on with the current position. The click is dropped when the listener is null or
 * the position is -1.
 */
class HolderTapListener implements View.OnClickListener {
    final SearchAdapter.SearchViewHolder holder;

    HolderTapListener(SearchAdapter.SearchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.listener != null && holder.getAdapterPosition() != -1) {
            holder.listener.onItemAction(view, holder.getAdapterPosition());
        }
    }
}
