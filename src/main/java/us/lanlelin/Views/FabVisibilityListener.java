package us.lanlelin.Views;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Leaves a hidden button INVISIBLE instead of GONE, so the CoordinatorLayout keeps sending it
 * nested scrolls and ScrollAwareFABBehavior can show it again.
 */
class FabVisibilityListener extends FloatingActionButton.OnVisibilityChangedListener {

    final ScrollAwareFABBehavior behavior;

    FabVisibilityListener(ScrollAwareFABBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        super.onHidden(fab);
        fab.setVisibility(View.INVISIBLE);
    }
}
