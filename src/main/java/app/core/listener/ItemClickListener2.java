package app.core.listener;

import android.view.View;

/**
 * Row tap and long press of a list item.
 */
public interface ItemClickListener2 {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
