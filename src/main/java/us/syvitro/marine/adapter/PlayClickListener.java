/*
 * Starts playback of a row's folder: on click it casts the adapter's listener to QueueFragment and
 * calls playFolder with the item's display name, null and 0.
 */
package us.syvitro.marine.adapter;

import android.view.View;

import app.model.NamedItem;
import us.syvitro.marine.fragments.QueueFragment;

class PlayClickListener implements View.OnClickListener {

    final PlaylistAdapter2.ViewHolder holder;
    final NamedItem item;

    PlayClickListener(PlaylistAdapter2.ViewHolder holder, NamedItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((QueueFragment) holder.adapter.listener).playFolder(item.getDisplayName(), null, 0);
    }
}
