/*
 * Shows a splash screen with the theme color, the installed version name and the launcher icon,
 * then asks for storage permission. The request is posted one second after onCreate through a
 * Handler. onDestroy clears that Handler, so a splash closed early never fires the request. A
 * refusal is stored in the permission_denied preference and the request is made again with that
 * flag set to true.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppSettings;
import app.media.PermissionUtils;
import us.syvitro.activities.BaseActivity;
import us.syvitro.marine.R;

/**
 * The splash screen activity. Requests the permission, then forwards to MainActivity
 */
public class SplashScreenActivity extends AppCompatActivity implements BaseActivity.PermissionListener {
    private Handler handler;

    @Override
    public void onPermissionDenied(String permission) {

    }

    @Override
    public void onPermissionGranted(String permission) {
        // finish() takes the splash off the back stack, so pressing back in MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The background uses the theme color saved in AppSettings.
        findViewById(R.id.background).setBackgroundColor(AppSettings.getInstance(this).getThemeColor());
        try {
            // If looking up this package's info fails, the version text and icon are skipped, but
            // the permission request below still runs.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            TextView ver = (TextView)findViewById(R.id.txt_app_ver);
            ver.setText(packageInfo.versionName);
            TextView appName = (TextView)findViewById(R.id.txt_app_name);
            appName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_launcher_music_player_round,0,0,0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.handler = new Handler();
        // The request runs 1000 ms after onCreate.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                SplashScreenActivity activity = SplashScreenActivity.this;
                // The last stored permission_denied value is passed along, so a user who refused
                // before gets the request with that flag set.
                new PermissionUtils().requestStoragePermission(activity, "1", AppSettings.getInstance(activity).getBooleanPref("permission_denied", false), activity);
            }
        }, 1000);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed request if the screen goes away before it runs.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled; any other code just reaches the superclass.
        if (requestCode == 2) {
            // An empty result, as when the request is cancelled, counts as a refusal: the request
            // is repeated with the flag set to true, and only then is the refusal stored.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PermissionUtils().requestStoragePermission(this, "1", true, this);
                AppSettings.getInstance(this).putBoolean("permission_denied", true);
                return;
            }
            // Only the first entry of the results is checked before moving on.
            onPermissionGranted(permissions[0]);
        }
    }
}
