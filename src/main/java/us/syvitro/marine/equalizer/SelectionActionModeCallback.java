/*
 * Drives a contextual action bar for a multi-item selection. startOrUpdateActionMode opens the bar
 * when the count is above zero, titles it with the count, and finishes it at zero. The current
 * ActionMode is held in one field, which onDestroyActionMode clears only when the destroyed mode
 * is the held one, so a later start opens a fresh bar. Menu clicks and teardown are forwarded to
 * the SelectionListener.
 */
package us.syvitro.marine.equalizer;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import us.syvitro.marine.R;

public final class SelectionActionModeCallback implements ActionMode.Callback {

    /**
     * Null while no bar is shown; the null checks in the methods below rely on this.
     */
    private ActionMode actionMode;
    private SelectionListener listener;

    public SelectionActionModeCallback(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Never starts a mode: it only finishes the bar at a count of zero or below, or retitles it.
     */
    public void updateSelection(Context context, int selectedCount) {
        if (!(selectedCount > 0) && this.actionMode != null)
            this.actionMode.finish();
        if (this.actionMode == null) return;
        this.actionMode.setTitle(context.getResources().getString(
                R.string.no_of_selected, selectedCount));
    }

    public void finishActionMode() {
        if (this.actionMode == null) return;
        this.actionMode.finish();
    }

    public void startOrUpdateActionMode(AppCompatActivity activity, int selectedCount) {
        final boolean showActionMode = selectedCount > 0;
        // Starting happens only when no mode is held, so repeated calls with a positive count just
        // update the title.
        if (showActionMode && this.actionMode == null)
            this.actionMode = activity.startSupportActionMode(this);
        else if (!showActionMode && this.actionMode != null)
            this.actionMode.finish();
        if (this.actionMode == null) return;
        this.actionMode.setTitle(activity.getResources().getString(
                R.string.no_of_selected, selectedCount));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A null listener reports the click as not handled.
        return listener != null && listener.onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each item's id is its title's string resource id, so the listener identifies clicks by
        // comparing getItemId with those resource ids. The first item has order 0 and the rest
        // share order 1.
        menu.add(0, R.string.add_to_queue, 0, R.string.add_to_queue)
                .setIcon(R.drawable.ic_add_to_queue_white_24dp);
        menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist)
                .setIcon(R.drawable.ic_playlist_add_white_24dp);
        menu.add(0, R.string.play_next, 1, R.string.play_next)
                .setIcon(R.drawable.ic_queue_play_next_white_24dp);
        menu.add(0, R.string.delete, 1, R.string.delete)
                .setIcon(R.drawable.ic_delete_white_24dp);
        menu.add(0, R.string.select_all, 1, R.string.select_all)
                .setIcon(R.drawable.ic_select_all_white_24dp);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (listener != null)
            listener.onDestroyActionMode(mode);
        // A mode other than the held one leaves the field unchanged.
        if (mode == this.actionMode)
            this.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu built in onCreateActionMode was not changed.
        return false;
    }

    public interface SelectionListener {

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

}
