/*
 * Copies each checked-state change of a row's checkbox into the enabled flag of the LibraryItem
 * this listener was built for.
 */
package us.syvitro.marine.adapter;

import android.widget.CompoundButton;

import app.model.LibraryItem;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LibraryItem item;

    CheckedChangeListener(DraggableListAdapter adapter, LibraryItem item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        item.setEnabled(isChecked);
    }
}
