/*
 * Stand-in for IndeterminateHorizontalProgressDrawable of the MaterialProgressBar library (me.zhanghai.android.materialprogressbar),
 * which material-dialogs 0.9.6.0 creates for its progress dialogs and which no registry the build
 * uses serves in an androidx-compatible form. Only what material-dialogs calls is here: the
 * (Context) constructor and setTint, inherited from ColorDrawable (a flat drawable of the tint).
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

public class IndeterminateHorizontalProgressDrawable extends ColorDrawable {

    public IndeterminateHorizontalProgressDrawable(Context context) {
        super();
    }
}
