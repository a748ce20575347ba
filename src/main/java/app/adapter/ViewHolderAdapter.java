/*
 * Narrows ListController so that its holders are ClickableViewHolders typed by item T and listener
 * H, and otherwise only forwards the constructors.
 */
package app.adapter;

import java.util.List;

import app.holder.ClickableViewHolder;

public abstract class ViewHolderAdapter<VH extends ClickableViewHolder<T, H>, T, H extends ClickableViewHolder.ItemActionListener> extends ListController<VH, T> {

    public ViewHolderAdapter() {
        super();
    }

    public ViewHolderAdapter(List<T> mSongs, ClickableViewHolder.ItemActionListener options) {
        super(mSongs, options);
    }

}
