/*
 * Robolectric tests of the pro-purchase and feedback dialogs, shown on a bare AppCompatActivity.
 * purchaseDialog shows the dialog, runs the main looper and returns the newest dialog. The
 * purchase test walks all three buttons in turn against the app_purchase preferences and the
 * activity's queue of started intents, so its steps depend on each other. find and collect walk a
 * dialog's view tree to reach widgets that have no ids.
 */
package app.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.media.AppSettings;
import us.syvitro.marine.R;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume so dialogs can attach to its
        // window.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void forgetSettings() {
        // AppSettings is a process-wide singleton that outlives this test's application
        AppSettings.getInstance(activity).getPrefs().edit().clear().commit();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so click handlers and dismissals finish before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog purchaseDialog() {
        ProPurchasePrompt.showPurchaseDialog(activity);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void purchaseButtonsDoWhatTheySayAndProStaysOff() {
        SharedPreferences choices = activity.getSharedPreferences("app_purchase", Activity.MODE_PRIVATE);

        AlertDialog later = purchaseDialog();
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(later.isShowing());
        assertFalse(choices.getBoolean("dontshowagain", false));
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // activities started since.
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog buy = purchaseDialog();
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getString(R.string.pro_package_name), store.getDataString());
        assertFalse(buy.isShowing());
        assertTrue(choices.getBoolean("dontshowagain", false));
        // a pro-only option stays off although it is stored as on
        AppSettings settings = AppSettings.getInstance(activity);
        settings.putBoolean("cross_fade_songs", true);
        assertFalse(settings.isProVersion());
        assertFalse(settings.isCrossFadeSongs());

        // The flag left by the buy button is cleared first, so a true read after the negative
        // button can only come from that button.
        choices.edit().clear().commit();
        AlertDialog never = purchaseDialog();
        never.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(choices.getBoolean("dontshowagain", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static <T extends View> T find(View root, Class<T> type, int index) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        // The index counts matches in depth-first order, parent before children; an index past the
        // last match throws.
        return type.cast(found.get(index));
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void lowRatingSendsTheFeedbackByMailFromAReadableForm() {
        FeedbackPrompt.showFeedbackDialog(activity, R.mipmap.ic_launcher_music_player_round, "feedback@example.com");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        find(root, RatingBar.class, 0).setRating(2);
        // The listener is called directly with fromUser true, since setRating alone reports the
        // change as not from the user.
        find(root, RatingBar.class, 0).getOnRatingBarChangeListener()
                .onRatingChanged(find(root, RatingBar.class, 0), 2, true);
        root = dialog.getWindow().getDecorView();
        EditText input = find(root, EditText.class, 0);
        // The field's text colour must differ from its parent's plain background colour; the cast
        // requires that background to be a ColorDrawable.
        assertNotEquals(((ColorDrawable) ((View) input.getParent()).getBackground()).getColor(), input.getCurrentTextColor());
        input.setText("Too quiet");
        find(root, Button.class, 0).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, and the
        // typed text must arrive in it unchanged.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Too quiet", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
