/*
 * Relays a click on a section's header option button to the holder's item-action listener,
 * together with the row's adapter position.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class HeaderOptionClickListener implements View.OnClickListener {
    final PlaylistAdapter.MainViewHolder holder;

    HeaderOptionClickListener(PlaylistAdapter.MainViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Drops the click if no listener is set or the row has no position.
        if (holder.listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            holder.listener.onItemAction(view, holder.getAdapterPosition());
    }
}
