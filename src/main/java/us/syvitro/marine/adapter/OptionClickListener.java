/*
 * Opens the folder menu for a playlist row: on click it casts the adapter's listener to
 * QueueFragment and passes the clicked view, the bound item and the holder's current adapter
 * position.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import app.model.NamedItem;
import us.syvitro.marine.fragments.QueueFragment;

class OptionClickListener implements View.OnClickListener {

    final PlaylistAdapter2.ViewHolder holder;
    final NamedItem item;

    OptionClickListener(PlaylistAdapter2.ViewHolder holder, NamedItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((QueueFragment) holder.adapter.listener).showFolderMenu(v, item, holder.getAdapterPosition());
    }
}
