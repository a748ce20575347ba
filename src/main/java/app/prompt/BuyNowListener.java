/*
 * Handles the purchase dialog's Buy Now button by saving a "dontshowagain" flag, opening the store
 * page for ProPurchasePrompt's proPackageName, and dismissing the dialog. proPackageName is static
 * state that showPurchaseDialog sets before this can be clicked.
 */
package app.prompt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.media.MenuUtils;

final class BuyNowListener implements DialogInterface.OnClickListener {

    final SharedPreferences.Editor editor;
    final Activity activity;

    BuyNowListener(SharedPreferences.Editor editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null editor nothing is saved, but the store page still opens.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        ActivityLauncher.openPlayStore(activity, ProPurchasePrompt.proPackageName);
        MenuUtils.dismissSafely(dialog);
    }
}
