package app.listener;

import android.view.View;

import app.model.NamedItem;

/**
 * Folder rows: open, play and show the row menu.
 */
public interface ItemListener {
    void openFolder(View view, int position);

    void playFolder(String path, String filter, int mode);

    void showFolderMenu(View view, NamedItem item, int position);
}
