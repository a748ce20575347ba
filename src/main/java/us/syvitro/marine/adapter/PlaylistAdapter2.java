/*
 * Lists NamedItem folders in a RecyclerView with a sort-name text filter and an index character
 * per row. The constructor picks a track-style or card-style layout from the folder_layout
 * preference and the theme, and loads the folder placeholder. Each bind fills the title, subtitle
 * and count lines, chooses artwork from the item's getPosition() value and attaches a
 * PlayClickListener to the art and an OptionClickListener to the options button. Those listeners
 * and the ViewHolder's own row click all reach the package-private listener through the holder's
 * adapter reference and cast it to QueueFragment.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.media.AppSettings;
import app.media.ThemeSettings;
import app.model.NamedItem;
import app.listener.ItemListener;
import us.syvitro.marine.R;
import us.syvitro.marine.fragments.QueueFragment;
import us.syvitro.marine.image.ImageLoader;

public class PlaylistAdapter2 extends BaseIndexedAdapter implements Filterable {
    private List<NamedItem> items;
    /**
     * Full-list snapshot for filtering; null until the first filter pass and again after setItems.
     */
    private List<NamedItem> allItems;
    private Drawable folderDrawable;
    private Drawable defaultDrawable;
    /**
     * Package-private so the click listener classes can reach it through ViewHolder.adapter.
     */
    ItemListener listener;
    private int layoutId;

    public PlaylistAdapter2(Context context, List<NamedItem> visibleItems, ItemListener listener, Drawable defaultDrawable) {
        items = visibleItems;
        this.listener = listener;
        int layout = AppSettings.getInstance(context).getIntPref("folder_layout", 0);
        // A folder_layout of 0, also the value when unset, gives the track-list row; any other
        // value gives the card row.
        if (layout == 0) {
            layoutId = ThemeSettings.getInstance().darkTheme ? R.layout.track_list_item_dark : R.layout.track_list_item;
        } else {
            layoutId = ThemeSettings.getInstance().darkTheme ? R.layout.card_list_item_dark : R.layout.card_list_item;
        }
        folderDrawable = ContextCompat.getDrawable(context, ImageLoader.getInstance(context).getPlaceholderRes(1));
        this.defaultDrawable = defaultDrawable;
    }

    @Override
    public Character getCharacterForElement(int position) {
        // Returns the first character of the sort name unchanged, e.g. "rock" gives 'r', and 'U'
        // when the name is null or empty.
        String name = items.get(position).getSortName();
        if (TextUtils.isEmpty(name)) {
            return 'U';
        }
        return name.charAt(0);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<NamedItem> filtered = new ArrayList<>();
                // The full list is copied on the first filter pass after the adapter is built or
                // given a list by setItems.
                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }
                // With no constraint every item comes back, including those whose sort name is
                // null.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allItems.size(); i++) {
                        NamedItem item = allItems.get(i);
                        // Items with a null sort name are skipped; the rest match by
                        // case-insensitive substring, e.g. "jaz" keeps "Jazz".
                        if (item.getSortName() != null && item.getSortName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<NamedItem>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the same getPosition() value that picks the row's artwork in onBindViewHolder.
        return items.get(position).getPosition();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<NamedItem> getItems() {
        return items;
    }

    public NamedItem getItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position) {
        // A null list or a position at or past the end is ignored.
        if (items == null || items.size() <= position)
            return;
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setItems(List<NamedItem> data){
        // Clearing allItems makes the next filter pass snapshot this new list; no redraw is
        // triggered here.
        this.items=data;
        this.allItems=null;
    }

    public void updateArtwork(Context context, Drawable defaultDrawable) {
        // Rows already bound keep their old drawables until they are bound again.
        folderDrawable = ContextCompat.getDrawable(context, ImageLoader.getInstance(context).getPlaceholderRes(1));
        this.defaultDrawable = defaultDrawable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mainHolder = (ViewHolder) holder;
        NamedItem model = items.get(position);
        mainHolder.titleView.setText(model.getSortName());
        mainHolder.subtitleView.setText(model.getDisplayName());

        // The third line reads the group key, a space and the songs string, e.g. a key of 12 gives
        // "12 " followed by that string.
        mainHolder.durationView.setText(String.format("%s %s", model.getGroupKey(), mainHolder.durationView.getContext().getString(R.string.songs)));

        // the item's value selects which artwork is shown
        switch (model.getPosition()) {
            case 0:
                mainHolder.artView.setImageDrawable(mainHolder.adapter.defaultDrawable);
                break;
            case 1:
                mainHolder.artView.setImageDrawable(mainHolder.adapter.folderDrawable);
                break;
            case 2:
                mainHolder.artView.setImageResource(R.drawable.icon_default);
            // Values other than 0, 1 and 2 set no image on the view.
            default:
                break;

        }
        // Fresh listeners on each bind capture the item bound now; the options listener reads the
        // holder's position only when clicked.
        mainHolder.artView.setOnClickListener(new PlayClickListener(mainHolder, model));

        mainHolder.optionButton.setOnClickListener(new OptionClickListener(mainHolder, model));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's views and a reference to the outer adapter, which the separate listener
     * classes use to reach its listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PlaylistAdapter2 adapter;
        ImageView artView;
        TextView titleView;
        TextView subtitleView;
        ImageButton optionButton;
        TextView durationView;

        public ViewHolder(View itemView) {
            super(itemView);
            adapter = PlaylistAdapter2.this;
            titleView = itemView.findViewById(R.id.line_one);
            subtitleView = itemView.findViewById(R.id.line_two);
            artView = itemView.findViewById(R.id.albumart);
            optionButton = itemView.findViewById(R.id.optionbutton);
            durationView = itemView.findViewById(R.id.time);
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            // getLayoutPosition is the row's position in the current layout; nothing happens when
            // no listener was given.
            if (listener != null)
                ((QueueFragment) listener).openFolder(view, getLayoutPosition());
        }
    }
}
