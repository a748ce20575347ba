/*
 * Service that listens for headset plug broadcasts for as long as it exists. The receiver is
 * registered in onCreate and unregistered in onDestroy, so the two must stay paired. START_STICKY
 * asks the system to recreate the service if it is killed. When a headset is plugged in, it starts
 * MusicService with the PLAY action; unplug and unknown states are only logged. Binding is not
 * offered, because onBind returns null.
 */
package us.syvitro.marine.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class HeadphoneService extends Service {

    public static final int defaultFlag = 0;
    private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();

    public HeadphoneService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        IntentFilter intentFilterReceiver = new IntentFilter();
        intentFilterReceiver.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once. The receiver below filters that first delivery out.
        registerReceiver(headsetReceiver, intentFilterReceiver);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetReceiver);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky plug state handed over at registration is no plug event.
            if (intent != null && !isInitialStickyBroadcast()) {
                final String action = intent.getAction();
                // The id extra falls back to -1 when absent and is only used for logging.
                final long id = intent.getLongExtra("id", -1);
                Log.d("Headphoneservice",
                        "Received intent for action " + intent.getAction() + " for id: "
                                + id);
                if (action != null) {
                    if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
                        // state is 0 for unplugged and 1 for plugged. A missing extra yields -1
                        // and lands in the default branch.
                        int state = intent.getIntExtra("state", -1);
                        switch (state) {
                            case 0:
                                Log.d("Headphoneservice", "Headset is unplugged");
                                break;
                            case 1:
                                Log.d("Headphoneservice", "Headset is plugged");
                                // The receiver's context is used to start MusicService, so
                                // playback is requested on every real plug-in event.
                                final Intent intentInner = new Intent(context, MusicService.class);
                                intentInner.setAction(MusicService.PLAY);
                                context.startService(intentInner);
                                break;
                            default:
                                Log.d("Headphoneservice", "I have no idea what the headset state is");
                        }
                    }
                }
            }

        }
    }
}
