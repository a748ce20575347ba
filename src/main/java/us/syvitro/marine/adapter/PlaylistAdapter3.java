/*
 * Binds Playlist objects into rows. The layout is picked once in the constructor from
 * AppSettings.getPlaylistLayout("free") and the dark-theme flag. Each row shows the playlist name,
 * its song count and artwork loaded with a placeholder. Row taps and option-button taps are
 * forwarded to the OnPlaylistItemListener.
 */
package us.syvitro.marine.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listener.OnPlaylistItemListener;
import app.media.AppSettings;
import app.media.FileUtils;
import app.media.MediaQuery;
import app.media.ThemeSettings;
import app.model.Playlist;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;

/**
 * Playlist rows of the playlists tab. The row layout follows "playlist_layout" (0 simple list,
 * 1 card list, 2 palette grid, 3 card grid), read once here. A tap opens the playlist, the option
 * button shows its menu.
 */
public class PlaylistAdapter3 extends RecyclerView.Adapter<PlaylistAdapter3.ViewHolder> {
    private List<Playlist> items;
    private final OnPlaylistItemListener listener;
    private final ImageLoader imageLoader;
    private int layoutId;

    public PlaylistAdapter3(AppCompatActivity activity, List<Playlist> items, OnPlaylistItemListener listener) {
        this.items = items;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance(activity);
        boolean dark = ThemeSettings.getInstance().darkTheme;
        // Example: a value of 1 with the dark theme gives card_list_item_dark. Any value other
        // than 0, 1 or 2, such as 5 or -1, falls to the card grid.
        switch (AppSettings.getInstance2(activity).getPlaylistLayout("free")) {
            case 0:
                layoutId = dark ? R.layout.list_item_normal_dark : R.layout.list_item_normal_light;
                break;
            case 1:
                layoutId = dark ? R.layout.card_list_item_dark : R.layout.card_list_item;
                break;
            case 2:
                layoutId = dark ? R.layout.grid_items_palette_dark : R.layout.grid_items_palette_light;
                break;
            default:
                layoutId = dark ? R.layout.grid_items_cards_dark : R.layout.grid_items_cards_light;
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public List<Playlist> getItems() {
        return items;
    }

    public Playlist getItem(int position) {
        return items.get(position);
    }

    public void clearItems() {
        // Empties the held list itself, which is the list passed in.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the caller refreshes the view.
     */
    public void setItems(List<Playlist> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Playlist playlist = items.get(position);
        holder.titleView.setText(playlist.getName());
        holder.subtitleView.setText(MediaQuery.formatQuantity(holder.subtitleView.getContext(), R.plurals.Nsongs, playlist.getCount()));
        // The artwork key is built from the playlist id, and the name is passed for the
        // placeholder.
        imageLoader.loadWithPlaceholder(holder.artView, ActivityLauncher.buildPlaylistKey(playlist.getPlaylistId()), 2, playlist.getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView subtitleView;
        ImageView artView;
        ImageButton optionButton;

        ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.line_one);
            subtitleView = (TextView) view.findViewById(R.id.line_two);
            artView = (ImageView) view.findViewById(R.id.albumart);
            optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
            optionButton.setBackground(FileUtils.createRippleDrawable(Color.TRANSPARENT,
                    ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme
                            ? R.color.transparent_white : R.color.transparent_black)));
            optionButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // With no listener set, rows ignore taps; NO_POSITION drops taps on a row that is no
            // longer bound.
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == optionButton) {
                // The menu gets the Playlist object, while a row tap passes only the position, so
                // openPlaylist must look up the item itself.
                listener.showPlaylistMenu(v, items.get(position), position);
            } else {
                listener.openPlaylist(v, position);
            }
        }
    }
}
