/*
 * Adapts a platform dialog click into ResultTarget.onResult with a null dialog and POSITIVE,
 * ignoring the button index the platform reports.
 */
package app.media;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final MenuUtils.ResultTarget owner;

    PositiveClickListener(MenuUtils.ResultTarget owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.onResult(null, DialogAction.POSITIVE);
    }
}
