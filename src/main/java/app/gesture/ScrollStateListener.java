package app.gesture;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Maps RecyclerView scroll states onto two hooks: dragging or settling counts as active, any other
 * state as idle.
 */
public abstract class ScrollStateListener extends RecyclerView.OnScrollListener {
    public abstract void onScrollActive();

    public abstract void onScrollIdle();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 1 = dragging, 2 = settling
        if (newState == 1 || newState == 2) {
            onScrollActive();
        } else {
            onScrollIdle();
        }
    }
}
