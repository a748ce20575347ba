/*
 * Turns the R.array.drawable resource array into IntValue objects holding each item's resource id,
 * in array order, with 0 for an item that is no resource reference.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.content.res.TypedArray;

import lib.music.loader.BaseLoader;
import us.syvitro.marine.model.IntValue;

import java.util.ArrayList;

import us.syvitro.marine.R;

public class DrawableListLoader extends BaseLoader {

    public DrawableListLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        TypedArray ids = getContext().getResources().obtainTypedArray(R.array.drawable);
        ArrayList<IntValue> values = new ArrayList<>(ids.length());
        for (int i = 0; i < ids.length(); i++) {
            IntValue value = new IntValue();
            value.setValue(ids.getResourceId(i, 0));
            values.add(value);
        }
        // TypedArray must be recycled after use; every item has been read by this point.
        ids.recycle();
        return values;
    }
}
