/*
 * A RecyclerView holder base that registers itself as the click and long-click listener of its
 * item view. It forwards each event to a listener of type F, along with the holder's current
 * adapter position. Subclasses bind their child views in initViews, which the constructor calls
 * after wiring the listeners.
 */
package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableViewHolder<T, F extends ClickableViewHolder.ItemActionListener> extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public F listener;


    public ClickableViewHolder(View itemView, F listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // Runs inside the base constructor, before any subclass field initializers or constructor
        // body.
        initViews(itemView);
    }

    protected abstract void initViews(View v);


    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onItemAction(View view, int position);

        /**
         * return value indicates whether the long click was consumed or not
         * return true if the long click shouldn't trigger anything else
         */
        boolean onItemLongClick(View view, int position);
    }

    protected void notifyClick(View v) {
        // NO_POSITION means the holder has no adapter item to report, so the click is dropped.
        if (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public void onClick(View v) {
        notifyClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when nothing is notified, so the long press is left unconsumed.
        return (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) &&
                listener.onItemLongClick(v, getAdapterPosition());
    }
}
