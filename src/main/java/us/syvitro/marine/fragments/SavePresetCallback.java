/*
 * Handles the save-preset dialog: it reads the typed name, replaces any preset stored under that
 * name with the fragment's seven current band levels, shows a confirmation toast, and then repeats
 * the id 100 call from initPresetLoading so the spinner's names can be refreshed.
 */
package us.syvitro.marine.fragments;

import android.widget.EditText;

import androidx.loader.app.LoaderManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;

class SavePresetCallback implements MaterialDialog.SingleButtonCallback {
    /**
     * Kept for its level fields, preset store and activity, which are read when the callback runs,
     * not when it is built.
     */
    final EqualizerFragment fragment;
    final EditText presetNameField;

    SavePresetCallback(EqualizerFragment equalizerFragment, EditText editText) {
        fragment = equalizerFragment;
        presetNameField = editText;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        String newPresetName = presetNameField.getText()
                .toString();
        // Any preset already stored under the same name is removed first, so saving with an
        // existing name replaces it; an empty name is passed through unchanged.
        fragment.getPresetStore().deletePreset(newPresetName);

        fragment.getPresetStore().savePreset(newPresetName, fragment.level50Hz, fragment.level130Hz, fragment.level320Hz, fragment.level800Hz,
                fragment.level2kHz, fragment.level5kHz, fragment.level12_5kHz);

        ActivityLauncher.showResourceToast(fragment.activity, R.string.preset_saved);
        // Same call and id as the second call in initPresetLoading, with the fragment as the
        // String[] callbacks.
        LoaderManager.getInstance(fragment).restartLoader(100, null, fragment);
    }
}
