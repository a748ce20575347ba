/*
 * Helpers for fragments that show a RecyclerView with a draggable scrollbar and that pause a
 * listener while the list scrolls. setupScrollBar needs the subclass to set rootView, recyclerView
 * and activity first; it then binds the bar to the list, colors it and adds an alphabet indicator.
 */
package app.ui.fragment;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.DragScrollBar;

import app.gesture.ScrollStateListener;
import app.core.listener.ScrollPauseListener;
import app.media.AppSettings;
import app.media.ThemeSettings;

import us.syvitro.marine.R;

public abstract class ScrollbarFragment extends Fragment {

    protected View rootView;
    public AppCompatActivity activity;
    protected RecyclerView recyclerView;
    protected DragScrollBar scrollBar;


    protected void setupScrollBar() {
        scrollBar = (DragScrollBar)rootView.findViewById(R.id.dragScrollBar);
        scrollBar.setRecyclerView(recyclerView);
        applyScrollBarColors();
        scrollBar.setIndicator(new com.turingtechnologies.materialscrollbar.AlphabetIndicator(activity), true);
    }


    /**
     * The handle uses the accent color both when active and when idle, so it keeps one color. The
     * method does nothing while scrollBar is null, so it can run before setupScrollBar.
     */
    protected void applyScrollBarColors() {
        if (scrollBar != null) {
            scrollBar.setHandleColor(ThemeSettings.getInstance().getAccentColor());
            scrollBar.setHandleOffColor(ThemeSettings.getInstance().getAccentColor());
        }
    }

    protected void onScrollBarReady() {}

    /**
     * The pause_on_scroll preference, true by default, decides the path. When it is on, a listener
     * pauses on active scrolling and resumes when scrolling goes idle. When it is off, every
     * scroll listener on the list is removed, including ones added elsewhere.
     */
    public void attachScrollPause(RecyclerView recyclerView, final Activity activity, final ScrollPauseListener pauseListener) {
        boolean shouldPause = AppSettings.getInstance2(activity).getBooleanPref("pause_on_scroll", Boolean.TRUE);
        if (shouldPause) {
            recyclerView.addOnScrollListener(new ScrollStateListener() {
                @Override
                public void onScrollActive() {
                    // pauseListener may be null; scrolling then changes nothing.
                    if (pauseListener != null) {
                        pauseListener.pause();
                    }
                }

                @Override
                public void onScrollIdle() {
                    if (pauseListener != null) {
                        pauseListener.resume();
                    }
                }
            });
        } else recyclerView.clearOnScrollListeners();
    }
}
