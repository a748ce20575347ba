/*
 * Dispatches a choice from EditInfoActivity's artwork options dialog by its list position: search
 * for artwork, pick an image from the gallery, download, remove or reset. Each choice hands off to
 * the activity at once.
 */
package us.syvitro.marine.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import app.prompt.ActivityLauncher;
import com.afollestad.materialdialogs.MaterialDialog;
import us.syvitro.marine.R;

class EditInfoItemClickListener implements MaterialDialog.ListCallback {
    final EditInfoActivity activity;

    EditInfoItemClickListener(EditInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
        // Cases match list indices, so the order of entries in the dialog must stay in step with
        // these cases; any other position does nothing.
        switch (position) {
            case 0: {
                activity.searchArtwork();
                return;
            }
            case 1: {
                try {
                    // The picked image comes back through the activity's onActivityResult with
                    // request code 2, so that handler must keep recognising 2.
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ActivityLauncher.showToast(activity, activity.getString(R.string.no_image_picker_found), Toast.LENGTH_LONG);
                    return;
                }
            }
            case 2: {
                // Download, remove and reset are static helpers that take the activity, while
                // search is an instance call.
                EditInfoActivity.downloadArtwork(activity);
                return;
            }
            case 3: {
                EditInfoActivity.removeArtwork(activity);
                return;
            }
            case 4: {
                EditInfoActivity.resetArtwork(activity);
                return;
            }
            default: {
                return;
            }
        }
    }
}
