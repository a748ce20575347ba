/*
 * Backs a navigation drawer list from parallel arrays of titles and icon resources, with one row
 * per title. getView inflates or recycles a row and caches its title and image views in a tag
 * holder. It then paints the row either as selected, with accent-colored text and icon on a light
 * overlay, or as a plain row colored for the dark or light theme. setSelectedItem moves the
 * highlight and redraws the list.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import berlin.volders.badger.BadgeShape;
import berlin.volders.badger.Badger;
import berlin.volders.badger.TextBadge;

import app.media.ThemeSettings;
import us.syvitro.marine.R;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Parallel to titles: getView reads icons[position] for every position below titles.length, so
     * this array must be at least as long.
     */
    private int[] icons;
    private String[] titles;

    /**
     * Row shown as selected; it starts on the first row.
     */
    private int selectedIndex = 0;

    private Context context;

    /**
     * When true, unselected rows get a transparent background instead of solid black or white.
     */
    private boolean transparentBackground;

    public DrawerAdapter(Context context, String[] titles, int[] icons, boolean transparentBackground) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.transparentBackground = transparentBackground;
    }

    /**
     * Replaces both arrays without notifying the list, so rows change only when the adapter is
     * next redrawn, for example after notifyDataSetChanged.
     */
    public void setItems(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    /**
     * Only indexes 2 and 3 move the highlight, shifted down by one (2 selects row 1, 3 selects row
     * 2). Any other index keeps the current selection but still redraws.
     */
    public void setSelectedItem(int index) {
        if (index == 2 || index == 3)
            this.selectedIndex = index - 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class DrawerViewHolder {
        TextView title;
        ImageView iconView;

        public DrawerViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            iconView = (ImageView) view.findViewById(R.id.albumart);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DrawerViewHolder viewHolder;

        // A recycled row already carries its holder as a tag, so view lookups happen only on first
        // inflation.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.drawer_list_item, parent, false);
            viewHolder = new DrawerViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DrawerViewHolder) view.getTag();
        }

        String title = titles[position];
        int icon = icons[position];

        // Every branch below sets the background, text color and icon filter, so a recycled row
        // never keeps colors from its earlier position.
        if (position == selectedIndex) {
            view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_little));
            viewHolder.title.setTextColor(ThemeSettings.getInstance().getAccentColor());
            // MULTIPLY tints the icon with the theme's accent color.
            viewHolder.iconView.setColorFilter(new PorterDuffColorFilter(ThemeSettings.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        } else {
            if (ThemeSettings.getInstance().darkTheme) {
                int white = ContextCompat.getColor(context, R.color.white);
                viewHolder.title.setTextColor(white);
                if (!transparentBackground)
                    view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.black));
                else view.findViewById(R.id.rl_container).setBackgroundColor(Color.TRANSPARENT);
                viewHolder.iconView.setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.MULTIPLY));
            } else {
                int black = ContextCompat.getColor(context, R.color.black);
                viewHolder.title.setTextColor(black);
                viewHolder.iconView.setColorFilter(new PorterDuffColorFilter(black, PorterDuff.Mode.MULTIPLY));
                if (!transparentBackground)
                    view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                else view.findViewById(R.id.rl_container).setBackgroundColor(Color.TRANSPARENT);
            }
        }

        viewHolder.title.setText(title);
        viewHolder.iconView.setImageResource(icon);
        // Only the gift-card icon gets a circular badge reading AD, anchored at its bottom start
        // corner.
        if (icon == R.drawable.ic_card_giftcard_white_24dp) {
            TextBadge.Factory badgeFactory = new TextBadge.Factory(
                    viewHolder.iconView.getContext(),
                    BadgeShape.circle(0.5f, Gravity.BOTTOM | Gravity.START));

            Badger.sett(viewHolder.iconView, badgeFactory).setText("AD");

        }
        return view;
    }
}
