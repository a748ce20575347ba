package us.syvitro.marine.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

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
        EditInfoActivity editInfoActivity;
        switch (position) {
            case 0: {
                activity.searchArtwork();
                return;
            }
            case 1: {
                editInfoActivity = activity;
                editInfoActivity.getClass();
                try {
                    editInfoActivity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ActivityLauncher.showToast(editInfoActivity, editInfoActivity.getString(R.string.no_image_picker_found), 1);
                    return;
                }
            }
            case 2: {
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
