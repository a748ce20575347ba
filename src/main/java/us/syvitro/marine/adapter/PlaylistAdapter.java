/*
 * Shows a mixed list of section titles, header entries and playlists in a RecyclerView through the
 * ListController base. getItemViewType maps each item's class to a view type, and createItem
 * inflates the matching layout. bindItem then hands the item to a single MainViewHolder class,
 * whose bindData branches on the item's class again. Layouts and colors follow the theme setting
 * read when the adapter or holder is built. Playlist art comes from the image loader, which
 * callers can pause and resume.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.prompt.ActivityLauncher;
import app.holder.ClickableViewHolder;
import app.media.FileUtils;
import app.media.MediaQuery;
import app.media.ThemeSettings;
import app.model.Playlist;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.HeaderItem;

public class PlaylistAdapter extends app.adapter.ListController {

    private final ImageLoader imageLoader;
    /**
     * Theme-dependent row layout for playlists, picked once in the constructor; a later theme
     * change is not seen by this adapter.
     */
    private int layoutRes;

    public PlaylistAdapter(Context context, List<Object> items, app.holder.ClickableViewHolder.ItemActionListener options) {
        super(items, options);
        int indexRes;
        if (!ThemeSettings.getInstance().darkTheme)
            indexRes = R.layout.search_list_item_light;
        else
            indexRes = R.layout.search_list_item_dark;
        this.layoutRes = indexRes;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int index) {
        PlaylistAdapter.MainViewHolder mainHolder = (PlaylistAdapter.MainViewHolder) holder;
        Object object = items.get(index);
        mainHolder.bindData(object, imageLoader);
    }

    /**
     * View types come from getItemViewType. Type 1 (String title) uses the header layout, type 3
     * (HeaderItem) uses the main item layout for the current theme, and type 2 or any other value
     * uses the row layout stored at construction. All of them share MainViewHolder, whose
     * initViews null-checks views a layout may lack.
     */
    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1: {
                int layoutIndex = R.layout.new_main_header_item;
                View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutIndex, viewGroup, false);
                return new MainViewHolder(mainView, options);
            }
            case 2: {
                int layoutIndex = this.layoutRes;
                View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutIndex, viewGroup, false);
                return new MainViewHolder(mainView, options);
            }
            case 3: {
                int layoutIndex = !ThemeSettings.getInstance().darkTheme ? R.layout.new_main_item_light : R.layout.new_main_item_dark;
                View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutIndex, viewGroup, false);
                return new MainViewHolder(mainView, options);
            }
            default:
                int layoutIndex = this.layoutRes;
                View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutIndex, viewGroup, false);
                return new MainViewHolder(mainView, options);
        }
    }

    /**
     * Pauses image loading when disabled and resumes it when enabled; does nothing if the loader
     * is null.
     */
    public void setImagesEnabled(boolean enabled) {
        if (imageLoader != null) {
            if (enabled) {
                imageLoader.resumeLoads();
            } else {
                imageLoader.pauseLoads();
            }
        }
    }

    /**
     * Must stay in step with createItem: a String gives 1, a HeaderItem gives 3, and any other
     * object, such as a Playlist, gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String)
            return 1;
        else if (items.get(position) instanceof HeaderItem)
            return 3;
        else
            return 2;
    }

    /**
     * Returns false for every object, so no item matches a filter constraint.
     */
    @Override
    protected boolean matches(Object object, CharSequence constraint) {
        return false;
    }

    protected static class MainViewHolder extends app.holder.ClickableViewHolder<Object, ClickableViewHolder.ItemActionListener> {
        TextView lineOne, lineTwo;
        ImageView albumArt;
        ImageButton optionButton;
        AppCompatButton moreButton;

        MainViewHolder(View view, ClickableViewHolder.ItemActionListener options) {
            super(view, options);
        }

        /**
         * The option button, when present, gets a white or black tint and a ripple that match the
         * theme. Layouts that contain more_button are expected to hold a CardView as
         * text_background, so its card color is set; otherwise text_background gets a plain
         * background color.
         */
        @Override
        protected void initViews(View view) {
            this.optionButton = view.findViewById(R.id.optionbutton);
            this.albumArt = view.findViewById(R.id.albumart);
            this.lineOne = (TextView) view.findViewById(R.id.line_one);
            this.lineTwo = (TextView) view.findViewById(R.id.line_two);
            this.moreButton = (AppCompatButton) view.findViewById(R.id.more_button);
            if (optionButton != null) {
                optionButton.setColorFilter(ContextCompat.getColor(optionButton.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black));
                optionButton.setBackground(FileUtils.createRippleDrawable(0, ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black)));
            }
            if (moreButton == null)
                view.findViewById(R.id.text_background).setBackgroundColor(ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.black : R.color.md_white_1000));
            else
                ((CardView) view.findViewById(R.id.text_background)).setCardBackgroundColor(ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.material_black : R.color.md_white_1000));
        }

        /**
         * Branches on the item's class; each branch sets only the views its layout is expected to
         * have.
         */
        public void bindData(Object data, ImageLoader imageLoader) {
            if (data instanceof HeaderItem) {
                final HeaderItem header = (HeaderItem) data;
                albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                lineOne.setText(header.getTitle());
                // The count is shown as plain digits, so a count of 12 shows as 12.
                lineTwo.setText(Integer.toString(header.getCount()));
                albumArt.setImageResource(header.getIconRes());
                albumArt.setColorFilter(ContextCompat.getColor(albumArt.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black));
            } else if (data instanceof Playlist) {
                final Playlist playlist = (Playlist) data;
                albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                // The listener reads the adapter position when clicked, so it reports the row's
                // current place even after items move.
                optionButton.setOnClickListener(new ItemOptionClickListener(this));
                lineOne.setText(playlist.getName());
                lineTwo.setText(MediaQuery.formatQuantity(lineTwo.getContext(), R.plurals.Nsongs, playlist.getCount()));
                // Clears any tint so the loaded art shows its own colors.
                albumArt.clearColorFilter();
                imageLoader.loadWithPlaceholder(albumArt, ActivityLauncher.buildPlaylistKey(playlist.getPlaylistId()), 2, playlist.getName());
            }else if (data instanceof String) {
                final String title = (String) data;
                lineOne.setText(title);
                lineOne.setTextColor(ThemeSettings.getInstance().getAccentColor());
                if (moreButton != null)
                    ViewCompat.setBackgroundTintList(moreButton, ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
                moreButton.setOnClickListener(new MoreButtonClickListener(this));
                // The All Music section keeps its option button's space but hides it; the title
                // match ignores case.
                if (title.equalsIgnoreCase("All Music"))
                    optionButton.setVisibility(View.INVISIBLE);
                else
                    optionButton.setVisibility(View.VISIBLE);
                optionButton.setOnClickListener(new HeaderOptionClickListener(this));
            }
        }
    }
}
