package us.syvitro.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities; holds the callback of the runtime-permission requests.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Told whether a requested permission has been granted
     */
    public interface PermissionListener {
        void onPermissionGranted(String permission);

        void onPermissionDenied(String permission);
    }
}
