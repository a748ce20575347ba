package app.media;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.media.PermissionConstants.Permission;
import app.prompt.ActivityLauncher;
import us.syvitro.activities.BaseActivity;
import us.syvitro.marine.R;

/**
 * Runtime-permission helpers; on platforms before Marshmallow every permission counts as granted.
 */
public class PermissionUtils {
    /**
     * Check whether a permission is granted for the given context
     *
     * @param context    The context for checking the permission
     * @param permission The permission
     * @return True if permission is granted
     */
    public static boolean hasPermission(Context context, Permission permission) {
        if (FileUtils.hasMarshmallow()) // Marshmallow or newer
            return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
        else // Older versions grant permissions at install time
            return true;
    }

    /**
     * Request required storage permission for the app.
     * If the permission is already granted, only the granted callback is invoked.
     *
     * @param activity      The host activity
     * @param darkThemeKey  The key used to pick the theme of the permission rationale dialog
     * @param showRationale Whether permission rationale can be shown to the user
     * @param callback      Handle callbacks on whether the permission has been granted or not
     * @return True if the permission is already granted, false otherwise
     */
    public boolean requestStoragePermission(final AppCompatActivity activity, String darkThemeKey,
                                            final boolean showRationale, final BaseActivity.PermissionListener callback) {
        // Before Marshmallow the check is skipped, so the request path below only runs on
        // Marshmallow or newer.
        final boolean granted = !FileUtils.hasMarshmallow()
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            // Permission granted callback
            if (callback != null)
                callback.onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The granted callback has already run here, so callers need not act on the return
            // value a second time.
            return true;
        }

        // Only prompt while the activity is still alive
        if (!activity.isFinishing() && (!FileUtils.hasJellyBeanMr1() || !activity.isDestroyed())) {
            // Build the message for the prompt
            final String message = activity.getString(R.string.permission_storage_msg);

            // Handle the buttons of the prompt
            final MenuUtils.ResultTarget permissionCallback = new MenuUtils.ResultTarget() {
                @Override
                public void onResult(MaterialDialog dialog, DialogAction which) {
                    switch (which) {
                        case POSITIVE:
                            // Open the app settings when the system will not show the request again
                            final boolean openSettings = showRationale && !ActivityCompat
                                    .shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (!openSettings) {
                                // Request the permission, take over the control by the host activity
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);

                            } else {
                                ActivityLauncher.showResourceToast(activity, R.string.grant_permission_msg);
                                // Show the app settings page
                                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                // Denial is reported as soon as the settings page opens, so a
                                // grant made there never reaches this callback.
                                activity.startActivity(intent);

                                // Permission denied callback
                                if (callback != null)
                                    callback.onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            break;
                        case NEGATIVE:
                            // Permission denied callback
                            if (callback != null)
                                callback.onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // The denied callback runs before finish(), while the activity is
                            // still usable.
                            activity.finish();
                            break;
                    }
                }
            };

            final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.permission_needed);

            // Build and show the dialog, delegate some of the dialog callbacks to the host activity
            if (!activity.isFinishing()) {
                try {
                    int accentColor = ContextCompat.getColor(activity, R.color.default_accent_color);
                    builder.content(message);

                    // Dark only when the stored base theme for darkThemeKey equals 1; any other
                    // value gives the light theme.
                    builder.theme(BaseSettings.getInstance(activity).getBaseTheme(darkThemeKey) == 1
                            ? Theme.DARK : Theme.LIGHT);
                    // Not cancelable, so the dialog closes only through one of the two buttons and
                    // exactly one branch of onResult runs.
                    builder.cancelable(false);
                    builder.positiveText(R.string.grant);
                    builder.positiveColor(accentColor);
                    // Both buttons route into permissionCallback, whose switch acts on the
                    // DialogAction it receives.
                    builder.onPositive(new DelegatingDialogListener(permissionCallback));
                    builder.negativeText(R.string.cancel);
                    builder.negativeColor(accentColor);
                    builder.onNegative(new DelegatingDialogListener(permissionCallback));
                    MenuUtils.showDialogSafely(activity, builder.build());
                } catch (final IllegalArgumentException exception) {
                    // If building the material dialog throws IllegalArgumentException, a platform
                    // dialog with the same title, text and buttons is shown instead.
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.permission_needed)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.grant, new PositiveClickListener(permissionCallback))
                            .setNegativeButton(R.string.cancel, new NegativeClickListener(permissionCallback))
                            .create();

                    // The base context is checked so the dialog is not shown over a finishing
                    // activity; a non-Activity base context is shown without that check.
                    ContextWrapper wrapper = (ContextWrapper) dialog.getContext();
                    Context context = wrapper.getBaseContext();

                    if (!(context instanceof Activity))
                        dialog.show();
                    else if (!((Activity) context).isFinishing())
                        dialog.show();
                }
            }
        }

        // False whenever the permission was not already granted, whether or not a prompt was
        // shown; the outcome arrives later.
        return false;
    }
}
