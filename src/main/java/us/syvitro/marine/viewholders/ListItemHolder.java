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
    Context activity;

    public ListItemHolder(View view, Context activity) {
        super(view);
        this.activity = activity;
        albumArt = (ImageView) view.findViewById(R.id.albumart);
    }
}
