package app.media;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Forwards the press unchanged to the owner.
 */
final class DelegatingDialogListenerTwo implements MaterialDialog.SingleButtonCallback {
    final MenuUtils.ResultTarget owner;

    DelegatingDialogListenerTwo(MenuUtils.ResultTarget owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        this.owner.onResult(dialog, which);
    }
}
