/*
 * Keeps a row's art view and the context it was built with, in package-visible fields so other
 * code in this package can draw into the row.
 */
package us.syvitro.marine.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import us.syvitro.marine.R;

/**
 * Artist row holder whose art view CoverLoadCallback draws into.
 */
public class ListItemHolder extends RecyclerView.ViewHolder {
    ImageView albumArt;
    Context context;

    public ListItemHolder(View view, Context context) {
        super(view);
        this.context = context;
        albumArt = (ImageView) view.findViewById(R.id.albumart);
    }
}
