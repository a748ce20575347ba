/*
 * Keeps a reference to EditInfoActivity so that it can serve as that activity's Bitmap load
 * callback.
 */
package us.syvitro.marine.activities;

import android.graphics.Bitmap;

class EditInfoBitmapListener implements EditInfoActivity.LoadCallback<Bitmap> {
    final EditInfoActivity activity;

    EditInfoBitmapListener(EditInfoActivity activity) {
        this.activity = activity;
    }
}
