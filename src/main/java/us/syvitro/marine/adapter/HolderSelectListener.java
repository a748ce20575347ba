/*
 * Sends a click to the search holder's listener through onItemAction, using the row's adapter
 * position at click time. It does nothing if there is no listener or no position.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class HolderSelectListener implements View.OnClickListener {
    final SearchAdapter.SearchViewHolder holder;

    HolderSelectListener(SearchAdapter.SearchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            holder.listener.onItemAction(view, holder.getAdapterPosition());
        }
    }
}
