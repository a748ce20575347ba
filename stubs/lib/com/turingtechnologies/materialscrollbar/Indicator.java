/*
 * Stand-in for Indicator of the MaterialScrollBar library
 * (com.turingtechnologies.materialscrollbar), which no registry the build uses serves: the text
 * a DragScrollBar shows beside its handle while it is dragged.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Indicator {
    protected final Context context;

    protected Indicator(Context context) {
        this.context = context;
    }

    /**
     * The text for the row at position, or null when the adapter gives none.
     */
    abstract String getTextElement(int position, RecyclerView.Adapter<?> adapter);
}
