/*
 * Recycler row showing a gradient image with a check mark on the selected row; clicks are passed
 * to the listener with the row's adapter position.
 */
package us.syvitro.marine.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.listener.ItemClickListener2;
import us.syvitro.marine.R;
import us.syvitro.marine.model.IntValue;

public class SelectableViewHolder extends RecyclerView.ViewHolder {
    private ImageView gradientView;
    private final ImageView checkView;

    public SelectableViewHolder(View view, final ItemClickListener2 listener) {
        super(view);
        gradientView = (ImageView) view.findViewById(R.id.img_gradient);
        checkView = (ImageView) view.findViewById(R.id.img_check);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the holder has no adapter position, such as during a
                // removal animation.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    /**
     * The item's value is used as a drawable resource id. The check is shown only when
     * selectedPosition matches this holder's position, so the adapter has to rebind both the old
     * and new rows when the selection changes.
     */
    public void bind(IntValue item, int selectedPosition) {
        gradientView.setImageResource(item.getValue());
        if (selectedPosition == getAdapterPosition()) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

}
