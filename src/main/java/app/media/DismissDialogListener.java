/*
 * Material dialog button callback holding a MenuUtils.DocumentTreeTarget; on a press it only
 * checks that target for null and returns, taking no action of its own.
 */
package app.media;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissDialogListener implements MaterialDialog.SingleButtonCallback {
    final MenuUtils.DocumentTreeTarget owner;

    DismissDialogListener(MenuUtils.DocumentTreeTarget owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        MenuUtils.DocumentTreeTarget target = this.owner;
        if (target == null) return;
    }
}
