/*
 * Builds a dialog that shows the library tabs in a draggable list and, on OK, writes their order
 * and shown state back to the app settings. The list starts from settings.getTabs and sits behind
 * a drag-drop wrapper. The OK callback reads adapter.getItems() when the button is pressed, not
 * when the dialog is built. Cancel writes nothing.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import app.media.AppSettings;
import app.model.LibraryItem;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.DraggableListAdapter;

/**
 * Lets the user order the library tabs by dragging and show or hide each one. OK stores the list
 * in the "choose_tab" setting as "type:y;type:n;..." in the shown order.
 */
public class ChooseTabDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppSettings settings = AppSettings.getInstance(getActivity());
        // The same adapter instance is captured by the OK callback below, so the callback
        // serialises whatever the adapter holds at click time.
        final DraggableListAdapter adapter = new DraggableListAdapter(settings.getTabs(false, true));
        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView gets the wrapped adapter, not the plain one, so the drag-drop manager
        // can intercept item moves. attachRecyclerView then hooks its touch handling into this
        // view.
        recyclerView.setAdapter(dragDropManager.createWrappedAdapter(adapter));
        dragDropManager.attachRecyclerView(recyclerView);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_tab)
                .customView(recyclerView, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StringBuilder items = new StringBuilder();
                        for (LibraryItem item : adapter.getItems()) {
                            // The separator goes before every item but the first, so there is no
                            // trailing semicolon. For tabs A, B, C with B hidden the result is
                            // "A:y;B:n;C:y".
                            if (items.length() > 0) {
                                items.append(";");
                            }
                            items.append(item.getType()).append(item.isEnabled() ? ":y" : ":n");
                        }
                        // Overwrites the whole previous value.
                        settings.putString("choose_tab", items.toString());
                    }
                })
                .build();
    }
}
