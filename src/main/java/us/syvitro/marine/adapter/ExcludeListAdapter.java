/*
 * Lists path strings in a ViewHolderAdapter; each row shows the path and a close icon. A row click
 * goes through notifyClick to the holder's listener. A tap on the close icon calls onItemAction on
 * the adapter's options listener. Both handlers ignore rows that no longer have an adapter
 * position. The close icon is tinted black on a light theme and left untinted on a dark one.
 */
package us.syvitro.marine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ViewHolderAdapter;
import app.holder.ClickableViewHolder;
import app.media.ThemeSettings;
import us.syvitro.marine.R;

public class ExcludeListAdapter extends ViewHolderAdapter {

    @Override
    protected boolean matches(Object item, CharSequence constraint) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        // The adapter's options listener is both the holder's click listener and the target of the
        // close-icon action set in bindPath.
        return new ExcludeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exclude_list_item,
                parent, false), options);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ExcludeViewHolder excludeViewHolder = (ExcludeViewHolder) holder;
        // Each item is cast to String, so the list must hold only path strings.
        excludeViewHolder.bindPath((String) items.get(position));
    }

    public class ExcludeViewHolder extends ClickableViewHolder<String, ClickableViewHolder.ItemActionListener> {

        private TextView pathView;
        private ImageView closeButton;

        public ExcludeViewHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
        }

        @Override
        protected void initViews(View itemView) {
            pathView = (TextView) itemView.findViewById(R.id.path);
            closeButton = (ImageView) itemView.findViewById(R.id.img_close);

            boolean isDarkTheme = ThemeSettings.getInstance().darkTheme;
            if (!isDarkTheme) {
                closeButton.setColorFilter(androidx.core.content.ContextCompat.getColor(closeButton.getContext(), R.color.material_black));
            } else {
                closeButton.clearColorFilter();
            }
        }

        @Override
        protected void notifyClick(View itemView) {
            if (listener != null) {
                listener.onItemClick(itemView, getAdapterPosition());
            }
        }

        public void bindPath(String path) {
            pathView.setText(path);
            // A new close listener is set on every bind. It reads the adapter position when the
            // icon is tapped, so it still points at the right row after rows above it are removed.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View source) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && ExcludeListAdapter.this.options != null) {
                        ExcludeListAdapter.this.options.onItemAction(source, getAdapterPosition());
                    }
                }
            });
        }
    }

}
