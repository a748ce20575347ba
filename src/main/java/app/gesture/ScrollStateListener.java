/*
 * Turns RecyclerView scroll-state changes into two calls: dragging and settling both report
 * active, and the remaining idle state reports idle.
 */
package app.gesture;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollStateListener extends RecyclerView.OnScrollListener {
    public abstract void onScrollActive();

    public abstract void onScrollIdle();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A fling can pass through dragging and then settling, so onScrollActive may run twice
        // before onScrollIdle.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            onScrollActive();
        } else {
            onScrollIdle();
        }
    }
}
