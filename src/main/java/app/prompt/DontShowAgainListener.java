/*
 * Handles the NEVER button: it saves the "dontshowagain" flag through the shared editor and then
 * dismisses the dialog.
 */
package app.prompt;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.media.MenuUtils;

final class DontShowAgainListener implements DialogInterface.OnClickListener {

    final SharedPreferences.Editor editor;

    DontShowAgainListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit() writes the flag synchronously, before the dialog is dismissed.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        MenuUtils.dismissSafely(dialog);
    }
}
