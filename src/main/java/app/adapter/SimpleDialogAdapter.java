/*
 * Lists playlist names inside a MaterialDialog. A tap on a row first dismisses the dialog handed
 * in through setDialog, if any, and then passes the click on through ClickableViewHolder to the
 * listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import app.holder.ClickableViewHolder;
import app.model.Playlist;

import java.util.List;

import us.syvitro.marine.R;

public class SimpleDialogAdapter extends ViewHolderAdapter {

    private MaterialDialog dialog;

    public SimpleDialogAdapter(List list, ClickableViewHolder.ItemActionListener options) {
        super(list, options);
    }

    /**
     * Returns false for every playlist, so any non-empty filter query leaves an empty list.
     */
    @Override
    protected boolean matches(Object data, CharSequence constraint) {
        Playlist playlist = (Playlist) data;
        return false;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        SimpleDialogHolder viewHolder = (SimpleDialogHolder) holder;

        // items must hold Playlist objects, or the cast fails here.
        final Playlist playlist = ((List<Playlist>) items).get(position);
        viewHolder.titleView.setText(playlist.getName());
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        return new SimpleDialogHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_dialog_item, parent, false), options);
    }

    public class SimpleDialogHolder extends ClickableViewHolder<Playlist, ClickableViewHolder.ItemActionListener> {

        TextView titleView;

        SimpleDialogHolder(View itemView, ClickableViewHolder.ItemActionListener options) {
            super(itemView, options);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.text);
        }

        /**
         * The dialog is closed before the listener hears the click.
         */
        @Override
        public void notifyClick(View view) {
            if(dialog != null) dialog.dismiss();
            super.notifyClick(view);
        }
    }

    /**
     * With no dialog set, or null, clicks reach the listener but nothing is dismissed.
     */
    public void setDialog(MaterialDialog dialogSelector) {
        this.dialog = dialogSelector;
    }
}
