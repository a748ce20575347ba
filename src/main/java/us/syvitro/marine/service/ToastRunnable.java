package us.syvitro.marine.service;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast with the given message
 *
 */
class ToastRunnable implements Runnable {

    private final CharSequence message;

    private final Context service;

    /**
     * Constructor of <code>ToastRunnable</code>
     *
     * @param service The service used as toast context
     * @param message The message to show
     */
    ToastRunnable(Context service, final CharSequence message) {
        this.service = service;
        this.message = message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // The service is the toast's context. Run this on a thread with a Looper, such as the main
        // thread.
        Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
    }

}
