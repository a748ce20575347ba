/*
 * Stand-in for AlphabetIndicator of the MaterialScrollBar library
 * (com.turingtechnologies.materialscrollbar), which no registry the build uses serves: shows the
 * section letter an INameableAdapter gives for the row at the handle.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;

public class AlphabetIndicator extends Indicator {

    public AlphabetIndicator(Context context) {
        super(context);
    }

    @Override
    String getTextElement(int position, RecyclerView.Adapter<?> adapter) {
        if (!(adapter instanceof INameableAdapter)) {
            return null;
        }
        Character character = ((INameableAdapter) adapter).getCharacterForElement(position);
        return character == null ? null : String.valueOf(character);
    }
}
