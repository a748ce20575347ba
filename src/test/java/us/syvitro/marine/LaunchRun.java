/*
 * Drives the app from its launcher activity through up to five screens, saving a numbered PNG and
 * the visible texts of each. Every pass builds the current activity, lets its looper run, captures
 * it, taps the first tab when another is selected, and captures and confirms a showing dialog. It
 * then grants any requested permission and takes the next activity the app started inside its own
 * package. The shot counter carries across passes, so file numbers record the order of screens.
 */
package us.syvitro.marine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.Application;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launch run: starts the app from the manifest's launcher as a device would, grants the storage permission when
 * the app asks for it, follows every activity the app starts and writes a PNG of each screen (target/screens/) plus
 * the texts it shows, with the device stand-ins of stubs/device registered and the sample songs scanned. Run by the
 * README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LaunchRun {
    private final File dir = new File("target/screens");
    /**
     * Pre-incremented in capture, so the first file is numbered 01.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        dir.mkdirs();
        Device.install();
        Device.bindable(MusicService.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher match is taken; with none, get(0) throws before any screen is built.
        Intent intent = launcher.setClassName(app, found.get(0).activityInfo.name);
        // The cap of five stops activity chains that keep starting one another.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== activity " + type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the main looper's clock by two seconds, so work posted with shorter delays
            // has run before the capture.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
            capture(activity.getWindow().getDecorView(), type.getSimpleName());
            TabLayout tabs = activity.findViewById(R.id.tabs);
            if (tabs != null && tabs.getSelectedTabPosition() != 0) {
                // the library opens on its start page; a tap on the first tab shows the songs
                System.out.println("   taps " + tabs.getTabAt(0).getText());
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
                capture(activity.getWindow().getDecorView(), type.getSimpleName() + "-" + tabs.getTabAt(0).getText());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog can belong to an earlier screen, so it is captured only while it
            // is still showing; only a MaterialDialog gets its positive button tapped.
            if (dialog != null && dialog.isShowing()) {
                capture(dialog.getWindow().getDecorView(), type.getSimpleName() + "-dialog");
                if (dialog instanceof MaterialDialog) {
                    System.out.println("   taps " + ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).getText());
                    ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
                }
                shadowOf(activity.getMainLooper()).idle();
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                System.out.println("   grants " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array holds only zeros, which is PERMISSION_GRANTED, so every
                // requested permission is reported as granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            // the system's own screens (the permission dialog) are passed over
            do intent = shadowOf(activity).getNextStartedActivity();
            // The loop pops started intents until one names a component in this package or none
            // are left, and none ends the run.
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName())));
            System.out.println("   next activity: " + (intent == null ? "none" : intent.getComponent().getClassName()));
        }
    }

    private void capture(View root, String name) throws Exception {
        // A window that was never laid out has width 0, so it is measured to exactly 1080 by 1920
        // pixels before drawing.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third capture, of a screen named Main, is written as 03-Main.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("   screen " + file + "\n   texts: " + texts);
    }

    private void collect(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with all its children; empty texts
        // are left out too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
