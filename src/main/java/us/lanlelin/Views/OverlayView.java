package us.lanlelin.Views;

import android.content.Context;
import android.view.View;

/**
 * The top layer of FrameLayoutWithOverlay. It draws nothing and is not clickable, so touches pass
 * through to the children beneath it.
 */
public class OverlayView extends View {

    public OverlayView(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }
}
