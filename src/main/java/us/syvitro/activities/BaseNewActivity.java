/*
 * Applies the saved theme before the activity is created and routes runtime permission results to
 * a subclass that implements the permission callback. onCreate picks the style, then captures the
 * callback after super.onCreate. A result for request code 2 either notifies the callback or runs
 * the permission check again. onResume runs one deferred check when a subclass has asked for it.
 */
package us.syvitro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.internal.ThemeSingleton;

import us.syvitro.R;
import us.syvitro.logger.Logger;
import us.syvitro.util.AppState;
import us.syvitro.util.PermissionHelper;
import us.syvitro.util.Preferences;
import us.syvitro.util.Utils;

public abstract class BaseNewActivity extends AppCompatActivity {
    public AppState appState;
    /**
     * Subclasses set this to true to run a check on the next resume; it is cleared after one run.
     */
    protected boolean pendingPermissionCheck = false;
    /**
     * Stays null when the subclass does not implement the callback; it is then passed on as null.
     */
    private BaseActivity.PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle bundle) {
        appState = AppState.getInstance();
        int theme = Preferences.getInstance(this).getTheme();
        // Any other value keeps the manifest style, with darkTheme false.
        ThemeSingleton.get().darkTheme = theme == 1;
        switch (theme) {
            case 0:
                ThemeSingleton.get().darkTheme = false;
                setTheme(R.style.LightTheme);
                break;
            case 1:
                ThemeSingleton.get().darkTheme = true;
                setTheme(R.style.DarkTheme);
                break;
        }
        // setTheme must come before super.onCreate so the style is in place before views are
        // created.
        super.onCreate(bundle);
        if (this instanceof BaseActivity.PermissionCallback) permissionCallback = (BaseActivity.PermissionCallback) this;
        else
            Logger.log("permission", "permission callback not implemented");

    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        switch (i) {
            case 2:
                // Only the first result is read; 0 equals PERMISSION_GRANTED. An empty array, as
                // from a cancelled request, takes the else branch.
                if (iArr.length > 0 && iArr[0] == 0) {
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionGranted();
                    }
                } else {
                    new PermissionHelper().checkPermissions(this, true, permissionCallback);
                }
                // Recorded whatever the outcome, so later checks see that a request was already
                // made.
                Preferences.getInstance(this).markPermissionRequested();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-run a permission check that was deferred until the activity resumed
        if (pendingPermissionCheck && Utils.needsRuntimePermissions()) {
            new PermissionHelper().checkPermissions(this, Preferences.getInstance(this).isPermissionRequested(), permissionCallback);
            pendingPermissionCheck = false;
        }

    }

}
