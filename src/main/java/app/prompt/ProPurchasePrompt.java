/*
 * Shows a dialog offering the pro version, with Buy Now, Later and NEVER buttons. One editor on
 * the "app_purchase" preferences is given to all three listeners, so each button writes through
 * the same file. Each call reloads the static package and app names from resources before building
 * the dialog. BuyNowListener then reads the package name when it is clicked.
 */
package app.prompt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import app.media.MenuUtils;

import us.syvitro.marine.R;

public class ProPurchasePrompt {

    static String proPackageName = "com.example.musicplayer.pro";
    private static String appName = "Ghost Music Player";

    @SuppressLint("CommitPrefEdits")
    public static void showPurchaseDialog(final Activity activity) {
        final SharedPreferences.Editor editor = activity.getSharedPreferences("app_purchase", Activity.MODE_PRIVATE).edit();
        // Replaces the field's initial value on every call, so the store lookup uses the resource
        // value and not that initial one.
        proPackageName = activity.getString(R.string.pro_package_name);
        appName = activity.getString(R.string.pro_app_name);

        // Build the dialog box
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.pro_description, appName))
                .setTitle("Purchase " + appName + " Pro")
                .setIcon(activity.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("Buy Now",
                        new BuyNowListener(editor, activity))
                .setNeutralButton("Later",
                        new RemindLaterListener(activity, editor))
                .setNegativeButton("NEVER",
                        new DontShowAgainListener(editor));
        final AlertDialog dialog = builder.create();
        MenuUtils.showDialogSafely(activity, dialog);
    }
}
