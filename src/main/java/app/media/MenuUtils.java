/*
 * Dialog helpers plus the callback interfaces that the dialog listener classes use. Each show
 * helper returns without showing when the activity is finishing. Each also catches the
 * BadTokenException or IllegalStateException that showing can throw once the window is gone,
 * printing it instead. showDeleteConfirm builds a confirm dialog whose two buttons both report to
 * one DialogCallback.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import us.syvitro.marine.R;

public class MenuUtils {
    public interface DialogCallback {
        void onDialogAction(MaterialDialog dialog, DialogAction action);
    }

    /**
     * Implemented by owners of the positive, negative and delegating listeners; dialog is null
     * when the press comes from the platform listeners.
     */
    public interface ResultTarget {
        void onResult(MaterialDialog dialog, DialogAction which);
    }

    /**
     * Marker with no methods; DocumentTreeClickListener further expects its implementation to be a
     * FragmentHost.
     */
    public interface DocumentTreeTarget {
    }

    /**
     * Any exception from dismissing is printed, not thrown.
     */
    public static void dismissSafely(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showDeleteConfirm(final AppCompatActivity parent, String message, final DialogCallback callback) {
        if (parent.isFinishing()) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(parent);
        builder.title(R.string.confirm_delete);
        // delete_summary is a format string into which message is inserted using the default
        // locale.
        builder.content(String.format(Locale.getDefault(), parent.getString(R.string.delete_summary), message));
        builder.positiveText(R.string.delete);
        MaterialDialog.Builder dialogBuilder = builder.negativeText(R.string.cancel);
        // Both buttons call the same callback; its action argument tells positive from negative.
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                callback.onDialogAction(dialog, action);
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                callback.onDialogAction(dialog, action);
            }
        });
        showDialogSafely(parent, dialogBuilder.build());
    }

    public static void showDialogSafely(Activity parent, Dialog dialog) {
        if (!parent.isFinishing()) try {
            dialog.show();
        } catch (WindowManager.BadTokenException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public static void showFragmentSafely(FragmentActivity parent, DialogFragment dialog, String tag) {
        if (parent.isFinishing()) return;
        try {
            dialog.show(parent.getSupportFragmentManager(), tag);
        } catch (WindowManager.BadTokenException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when the activity is finishing; a show that throws still returns true.
     */
    public static boolean showMenuSafely(AppCompatActivity parent, PopupMenu menu) {
        if (parent.isFinishing()) return false;
        try {
            menu.show();
        } catch (WindowManager.BadTokenException | IllegalStateException ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
