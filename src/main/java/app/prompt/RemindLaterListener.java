/*
 * Handles the Later button by lowering the stored launch count, which pushes the next prompt
 * further off, then dismisses the dialog. The count is read from the "apprater" preferences, and
 * the new value is written through the editor the dialog shares.
 */
package app.prompt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.media.MenuUtils;

final class RemindLaterListener implements DialogInterface.OnClickListener {

    final SharedPreferences.Editor editor;
    final Activity activity;

    RemindLaterListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        SharedPreferences preferences = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
        long launchCount = preferences.getLong("launch_count", 0);
        if (editor != null) {
            // A count of 10 becomes 6; a missing count reads as 0 and becomes -4.
            editor.putLong("launch_count", launchCount - 4);
            editor.commit();
        }
        MenuUtils.dismissSafely(dialog);
    }
}
