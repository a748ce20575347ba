/*
 * Supplies the rows of a navigation drawer list from two parallel arrays, one of titles and one of
 * icon resources. getView inflates a row or reuses one through the holder stored in its tag, then
 * tints it. The selected row takes the accent color from the ThemeSettings singleton. Other rows
 * get white or black text and icons from the global ThemeSettings.darkTheme, and their background
 * from the darkTheme flag passed to the constructor. setSelectedPosition moves the highlight and
 * redraws the list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.ThemeSettings;

import us.syvitro.marine.R;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Read by the same index as titles; getCount uses only titles.length, so icons must be at
     * least as long or getView throws ArrayIndexOutOfBoundsException.
     */
    private int[] icons;
    private String[] titles;
    private Context context;
    private int selectedPosition = 0;
    private boolean darkTheme;

    public DrawerAdapter(Context context, String[] titles, int[] icons, boolean darkTheme) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.darkTheme = darkTheme;
    }

    /**
     * Only swaps the arrays; the list shows them once something such as setSelectedPosition calls
     * notifyDataSetChanged.
     */
    public void setData(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    /**
     * Only positions 2 and 3 move the highlight, to rows 1 and 2 (for example 3 highlights row 2);
     * any other value keeps the old selection but still redraws.
     */
    public void setSelectedPosition(int pos) {
        if (pos == 2 || pos == 3)
            this.selectedPosition = pos - 1;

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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and kept in its tag, so reused rows skip the
        // findViewById lookups.
        DrawerHolder drawerHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
            drawerHolder = new DrawerHolder(convertView);
            convertView.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerHolder) convertView.getTag();
        }

        String menuText = titles[position];
        int icon = icons[position];

        if (position == selectedPosition) {
            // Selected item
            convertView.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_little));
            drawerHolder.titleView.setTextColor(ThemeSettings.getInstance().getAccentColor());
            drawerHolder.iconView.setColorFilter(new PorterDuffColorFilter(ThemeSettings.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        } else {
            // Text and icon color follow the global theme setting, while the background follows
            // the adapter's own flag; a background of 0 is fully transparent.
            if (ThemeSettings.getInstance().darkTheme) {
                int color = ContextCompat.getColor(context, R.color.white);
                drawerHolder.titleView.setTextColor(color);

                if(!darkTheme) {
                    convertView.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    convertView.findViewById(R.id.rl_container).setBackgroundColor(0);
                }
                drawerHolder.iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            } else {
                int color = ContextCompat.getColor(context, R.color.black);
                drawerHolder.titleView.setTextColor(color);
                drawerHolder.iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

                if(!darkTheme) {
                    convertView.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    convertView.findViewById(R.id.rl_container).setBackgroundColor(0);
                }
            }
        }

        drawerHolder.titleView.setText(menuText);
        // The color filter set above stays on the ImageView, so the new image is tinted too.
        drawerHolder.iconView.setImageResource(icon);

        return convertView;
    }

    /**
     * Caches the title and icon views of one row.
     */
    private class DrawerHolder {
        ImageView iconView;
        TextView titleView;

        public DrawerHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.title);
            iconView = (ImageView) convertView.findViewById(R.id.albumart);
        }
    }
}
