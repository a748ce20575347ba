/*
 * Material dialog button callback that opens the system folder picker with request code 100. The
 * owner must also be a FragmentHost. Its fragment starts the picker when set, so the result comes
 * back to that fragment; otherwise its activity starts it.
 */
package app.media;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.fragment.app.Fragment;

final class DocumentTreeClickListener implements MaterialDialog.SingleButtonCallback {
    final MenuUtils.DocumentTreeTarget owner;

    DocumentTreeClickListener(MenuUtils.DocumentTreeTarget owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        MenuUtils.DocumentTreeTarget target = this.owner;
        if (target == null) return;
        FragmentHost host = (FragmentHost) target;
        // A failure to start the picker, such as no app handling the intent, is printed rather
        // than thrown.
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            Fragment fragment = host.fragment;
            if (fragment != null) {
                fragment.startActivityForResult(intent, 100);
            } else {
                host.activity.startActivityForResult(intent, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
