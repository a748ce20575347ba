package app.prompt;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import app.media.ThemeSettings;

import lib.rating.dialog.FeedbackDialog;

import us.syvitro.marine.R;

/**
 * Rate dialog to rate the app and send feedback
 */
public class FeedbackPrompt {
    /**
     * Show the customized rating dialogs
     *
     * @param activity  - Context Activity
     * @param drawable  - Icon for drawing
     * @param feedbackEmail - Address the feedback is mailed to
     */
    public static void showFeedbackDialog(final Activity activity, int drawable, final String feedbackEmail) {
        final FeedbackDialog.Builder builder = new FeedbackDialog.Builder(activity);
        builder.setIconRes(drawable);
        builder.setStarThreshold(4f);
        builder.setTitle("How was your experience with us?");
        // The title is white on the dark theme and black otherwise, so it stays readable against
        // the background.
        builder.setTitleColorRes(ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black);
        builder.setNotNowText("Not Now");
        builder.setNeverText("Never");
        // Background and buttons use the accent colour resource (the dialog takes resource ids,
        // not the colour value ThemeSettings.getAccentColor() holds); the feedback text, like the title,
        // is white or black so it reads against it.
        builder.setBackgroundColorRes(R.color.default_accent_color);
        builder.setButtonColorRes(R.color.default_accent_color);
        builder.setFeedbackTitle("Submit Feedback");
        builder.setFeedbackHint("Tell us where we can improve");
        builder.setSubmitText("Submit");
        builder.setCancelText("Cancel");
        builder.setTextColorRes(ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black);
        builder.setFeedbackListener(new FeedbackDialog.Builder.FeedbackListener() {
            @Override
            public void onSubmit(String feedback) {
                Context context = activity;
                // Submitted text is mailed to feedbackEmail, with the app name in the subject.
                ActivityLauncher.sendFeedbackEmail(context,
                        feedback, feedbackEmail, context.getString(R.string.app_name));
            }
        });

        final FeedbackDialog feedbackDialog = builder.build();
        // A finishing activity has no usable window, so the dialog is skipped.
        if (!activity.isFinishing()) {
            try {
                feedbackDialog.show();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
