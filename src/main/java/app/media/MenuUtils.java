package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.x;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import us.syvitro.marine.R;

public class MenuUtils {
    public interface DialogCallback {
        void onDialogAction(f.a.a.g_2 dialog, f.a.a.b action);
    }

    public interface ResultTarget {
    }

    public interface DocumentTreeTarget {
    }

    /**
     * Exceptions from dismiss, such as when the window is already gone, are printed instead of
     * thrown.
     */
    public static void dismissSafely(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing for a finishing activity. The message fills the delete_summary format in the
     * default locale.
     */
    public static void showDeleteConfirm(final AppCompatActivity parent, String message, final DialogCallback callback) {
        if (parent.isFinishing()) return;
        f.a.a.g_2.a builder = new f.a.a.g_2.a(parent);
        builder.G(R.string.confirm_delete);
        builder.i(String.format(Locale.getDefault(), parent.getString(R.string.delete_summary), message));
        builder.C(R.string.delete);
        f.a.a.g_2.a dialogBuilder = builder.w(R.string.cancel);
        // Both buttons forward to the same callback, which tells them apart by the action
        // argument.
        dialogBuilder.A(new f.a.a.g_2.h_2() {
            @Override
            public void a(f.a.a.g_2 dialog, f.a.a.b action) {
                callback.onDialogAction(dialog, action);
            }
        });
        dialogBuilder.z(new f.a.a.g_2.h_2() {
            @Override
            public void a(f.a.a.g_2 dialog, f.a.a.b action) {
                callback.onDialogAction(dialog, action);
            }
        });
        showDialogSafely(parent, dialogBuilder.d());
    }

    /**
     * Skips finishing activities and catches the BadTokenException or IllegalStateException that
     * show can throw once the window is invalid.
     */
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
     * Returns false only when the activity is finishing; a failed show is printed and still
     * returns true.
     */
    public static boolean showMenuSafely(AppCompatActivity parent, x menu) {
        if (parent.isFinishing()) return false;
        try {
            menu.d();
        } catch (WindowManager.BadTokenException | IllegalStateException ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
