/*
 * Shared base for list screens. It inflates one layout holding a RecyclerView, a progress header
 * and a floating action button, tints the button with the accent color, and lets subclasses finish
 * setup in onViewsBound. showProgress switches between the header and the list, and subclasses
 * provide the adapter through createAdapter.
 */
package app.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.ViewHolderAdapter;
import app.holder.ClickableViewHolder;
import app.media.ThemeSettings;

import us.syvitro.marine.R;

public abstract class RecyclerFragment<T extends ViewHolderAdapter<?, ?, ?>> extends BaseActivityFragment implements ClickableViewHolder.ItemActionListener {

    /**
     * Null until a subclass creates it; LoaderRecyclerFragment creates it on the first load
     * result.
     */
    protected T adapter;
    protected RecyclerView recyclerView;
    private FloatingActionButton fab;
    private View progressHeader;

    protected void onViewsBound() {

    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        getArguments();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        progressHeader = rootView.findViewById(R.id.linlaHeaderProgress);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // The same accent color sets both the ripple and the tint of the button.
        int color = ThemeSettings.getInstance().getAccentColor();
        fab.setRippleColor(color);
        fab.setBackgroundTintList(ColorStateList.valueOf(color));

        // Called once the views above are looked up, so recyclerView and the header are set here.
        onViewsBound();
    }

    @Override
    protected View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview_abstract, container, false);
    }

    /**
     * Needs initViews to have run, since recyclerView and progressHeader are null before that; the
     * two views are always shown one at a time.
     */
    protected void showProgress(boolean show) {
        if (show) {
            progressHeader.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            progressHeader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void releaseViews() {

    }

    public abstract T createAdapter();

}
