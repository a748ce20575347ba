/*
 * Stand-in for FeedbackDialog of a rating-dialog library (package lib.rating.dialog) that no
 * registry the build uses serves. It keeps only the builder calls the app makes: a dialog with
 * the icon, a title and five stars. A rating at or above the threshold opens the app's store
 * page; a lower one turns the dialog into a feedback form whose text goes to the
 * FeedbackListener. "Not now" and "Never" close it. Colour setters take colour resource ids.
 */
package lib.rating.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class FeedbackDialog extends Dialog {
    private final Builder builder;
    private final Activity activity;

    private FeedbackDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        this.activity = builder.activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showRating();
    }

    private int color(int res) {
        return ContextCompat.getColor(activity, res);
    }

    private LinearLayout newPanel() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        if (builder.backgroundColorRes != 0) {
            panel.setBackgroundColor(color(builder.backgroundColorRes));
        }
        return panel;
    }

    private TextView newText(String text, int colorRes) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        if (colorRes != 0) {
            view.setTextColor(color(colorRes));
        }
        return view;
    }

    private Button newButton(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        if (builder.buttonColorRes != 0) {
            button.setTextColor(color(builder.buttonColorRes));
        }
        button.setOnClickListener(listener);
        return button;
    }

    private void showRating() {
        LinearLayout panel = newPanel();
        if (builder.iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(builder.iconRes);
            panel.addView(icon);
        }
        panel.addView(newText(builder.title, builder.titleColorRes));
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (rating >= builder.starThreshold) {
                    openStorePage();
                    dismiss();
                } else {
                    showFeedback();
                }
            }
        });
        panel.addView(ratingBar);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        panel.addView(newButton(builder.notNowText, close));
        panel.addView(newButton(builder.neverText, close));
        setContentView(panel);
    }

    private void showFeedback() {
        LinearLayout panel = newPanel();
        panel.addView(newText(builder.feedbackTitle, builder.titleColorRes));
        final EditText input = new EditText(activity);
        input.setHint(builder.feedbackHint);
        if (builder.textColorRes != 0) {
            input.setTextColor(color(builder.textColorRes));
        }
        panel.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        panel.addView(newButton(builder.submitText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = input.getText().toString().trim();
                if (feedback.isEmpty()) {
                    return;
                }
                if (builder.feedbackListener != null) {
                    builder.feedbackListener.onSubmit(feedback);
                }
                dismiss();
            }
        }));
        panel.addView(newButton(builder.cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(panel);
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static class Builder {
        private final Activity activity;
        private int iconRes;
        private float starThreshold = 4f;
        private String title = "";
        private int titleColorRes;
        private String notNowText = "";
        private String neverText = "";
        private int backgroundColorRes;
        private int buttonColorRes;
        private String feedbackTitle = "";
        private String feedbackHint = "";
        private String submitText = "";
        private String cancelText = "";
        private int textColorRes;
        private FeedbackListener feedbackListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setStarThreshold(float starThreshold) {
            this.starThreshold = starThreshold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColorRes(int titleColorRes) {
            this.titleColorRes = titleColorRes;
            return this;
        }

        public Builder setNotNowText(String notNowText) {
            this.notNowText = notNowText;
            return this;
        }

        public Builder setNeverText(String neverText) {
            this.neverText = neverText;
            return this;
        }

        public Builder setBackgroundColorRes(int backgroundColorRes) {
            this.backgroundColorRes = backgroundColorRes;
            return this;
        }

        public Builder setButtonColorRes(int buttonColorRes) {
            this.buttonColorRes = buttonColorRes;
            return this;
        }

        public Builder setFeedbackTitle(String feedbackTitle) {
            this.feedbackTitle = feedbackTitle;
            return this;
        }

        public Builder setFeedbackHint(String feedbackHint) {
            this.feedbackHint = feedbackHint;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public Builder setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public FeedbackDialog build() {
            return new FeedbackDialog(this);
        }

        public interface FeedbackListener {
            void onSubmit(String feedback);
        }
    }
}
