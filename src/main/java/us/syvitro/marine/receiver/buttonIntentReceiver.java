/*
 * Turns headset and media-button broadcasts into playback commands for MusicService. onReceive
 * maps each key code to a command; headset-hook clicks are counted and deferred through a static
 * Handler, which after an 800 ms quiet window maps one, two or three clicks to user-chosen
 * actions. Holding play/pause past 1000 ms posts a message that opens MainActivity instead. A
 * partial wake lock is acquired whenever a message is queued and released once neither message
 * type is pending. All state is static, so counts and press state carry across the short-lived
 * receiver instances.
 */
package us.syvitro.marine.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.media.AppSettings;
import app.media.FileUtils;

import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;

/**
 * Responds to button presses from headset/bluetooth.
 */
public class buttonIntentReceiver extends WakefulBroadcastReceiver {

    /**
     * Clicks in the current headset-hook burst; it returns to 0 when the gap from the previous
     * click is at least 800 ms, or right after the third click.
     */
    private static int clickCount = 0;
    /**
     * Event time of the last counted headset-hook click; while it is 0 the long-press check in
     * onReceive is skipped.
     */
    private static long mLastClickTime = 0;
    /**
     * True from the first ACTION_DOWN of a press until its ACTION_UP, so repeat down events while
     * the key is held go to the long-press branch.
     */
    private static boolean mDown = false;
    /**
     * Set once a long press has opened MainActivity so a later timeout in the same press does
     * nothing more; each new press clears it.
     */
    private static boolean mLaunched = false;

    /**
     * Shared lazily created lock; it is set back to null on release so the next send makes a new
     * one.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * Message what 1 is the long-press timeout and what 2 is the end of a click burst with the
     * click count in arg1; msg.obj carries the Context for both.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String command = null;
            switch (msg.what) {
                case 1:
                    Log.e("MediaButtonReceiver", "Handling longpress timeout, launched " + mLaunched);
                    if (!mLaunched) {
                        Context context = (Context) msg.obj;
                        Intent i = new Intent();
                        i.setClass(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                        mLaunched = true;
                    }
                    break;

                case 2:
                    int count = msg.arg1;
                    Log.e("MediaButtonReceiver", "Handling headset click, count = " + count);
                    // Counts outside 1 to 3 leave command null, so nothing is sent; for example a
                    // count of 2 reads getDoublePressInt and maps it through actionForSetting.
                    switch (count) {
                        case 1:
                            command = actionForSetting(AppSettings.getInstance((Context) msg.obj)
                                    .getSinglePressInt());
                            break;

                        case 2:
                            command = actionForSetting(AppSettings.getInstance((Context) msg.obj)
                                    .getDoublePressInt());
                            break;

                        case 3:
                            command = actionForSetting(AppSettings.getInstance((Context) msg.obj)
                                    .getTriplePressInt());
                            break;
                    }
                    break;
            }
            if (command != null) {
                sendCommand((Context) msg.obj, command);
            }
            // Runs after every message, so the lock is dropped as soon as the last queued message
            // has been handled.
            releaseWakeLockIfIdle();
        }

    };

    /**
     * The lock is not reference counted, so several acquires in one burst are undone by a single
     * release; the 10000 ms timeout also lets it lapse if no release ever comes.
     */
    private void sendWithWakeLock(Context context, Message msg, long delay) {

        if (mWakeLock == null) {
            PowerManager pm = (PowerManager)
                    context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, " headset button");
            mWakeLock.setReferenceCounted(false);
        }
        Log.v("MediaButtonReceiver", "Acquiring wake lock and sending " + msg.what);
        mWakeLock.acquire(10000);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Keeps the lock while a long-press or click message is still queued, because that message
     * will need the device awake when it fires.
     */
    private static void releaseWakeLockIfIdle() {
        if (mHandler.hasMessages(1) || mHandler.hasMessages(2)) {
            Log.v("MediaButtonReceiver", "Handler still has messages pending, not releasing wake lock");
            return;
        }
        if (mWakeLock != null) {
            Log.v("MediaButtonReceiver", "Releasing wake lock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Marks the intent with the frommediabutton extra. On Oreo and later it starts the service in
     * the foreground; on older versions startWakefulService keeps the device awake until the
     * service starts.
     */
    private static void sendCommand(Context context, String command) {
        Intent i = new Intent(context, MusicService.class);
        i.setAction(command);
        i.putExtra("frommediabutton", true);
        if (FileUtils.hasOreo()) {
            context.startForegroundService(i);
        } else {
            startWakefulService(context, i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("MediaButtonReceiver", "Received intent: " + intent);
        String command = null;
        String intentAction = intent.getAction();

        // With the headset setting off every broadcast is ignored, including the becoming-noisy
        // one.
        if (!AppSettings.getInstance(context).isObeyHeadset()) {
            return;
        }
        // Sent when audio output is about to switch to the speaker, such as when a headset is
        // unplugged, so playback pauses.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            sendCommand(context, MusicService.PAUSE);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            Log.e("MediaButtonReceiver", "Received intent: " + event.getKeyCode());
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = MusicService.TOGGLEPLAYPAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = MusicService.STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = MusicService.NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = MusicService.PREV;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = MusicService.PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = MusicService.PAUSE;
                    break;
                // Only the key-down event of a volume key yields a command, so its key-up leaves
                // command null and skips the press-state handling below.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        command = MusicService.NEXT;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        command = MusicService.NEXT;
                    }
                    break;
            }
            if (command != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mDown) {
                        if (MusicService.TOGGLEPLAYPAUSE.equals(command)
                                || MusicService.PLAY.equals(command)) {
                            // Long press: for example, a click at 5000 ms and a held repeat at
                            // 6200 ms gives 1200 > 1000, so message 1 is queued with no delay.
                            // mLastClickTime only changes on headset-hook clicks.
                            if (mLastClickTime != 0 && eventtime - mLastClickTime > 1000) {
                                sendWithWakeLock(context, mHandler.obtainMessage(1, context), 0);
                            }
                        }
                    } else if (event.getRepeatCount() == 0) {
                        // only consider the first event in a sequence, not the repeat events

                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: clicks at 1000 and 1500 ms are 500 ms apart, so the count
                            // becomes 2; a next click at 2400 ms is 900 ms later, so the count
                            // restarts at 1.
                            if (eventtime - mLastClickTime >= 800) {
                                clickCount = 0;
                            }

                            clickCount++;
                            Log.e("MediaButtonReceiver", "Got headset click, count = " + clickCount);

                            // Drops the message queued for the previous click so only the latest
                            // count is acted on.
                            mHandler.removeMessages(2);

                            Message msg = mHandler.obtainMessage(2, clickCount, 0, context);

                            // wait for further clicks unless the third click was reached
                            long delay = 0;
                            // The first and second clicks wait 800 ms for another click; the third
                            // is handled at once and the count starts over.
                            if (clickCount < 3) {
                                delay = 800;
                            }
                            if (clickCount >= 3) {
                                clickCount = 0;
                            }

                            mLastClickTime = eventtime;
                            sendWithWakeLock(context, msg, delay);
                        } else {
                            // Keys other than the headset hook send their command immediately,
                            // without counting.
                            sendCommand(context, command);
                        }
                        mLaunched = false;
                        mDown = true;
                    }
                } else {
                    // Releasing the key cancels any pending long-press message and ends the press.
                    mHandler.removeMessages(1);
                    mDown = false;
                }
                // For an ordered broadcast this stops lower-priority receivers from also handling
                // the key.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                releaseWakeLockIfIdle();
            }
        }
    }

    /**
     * Setting values 1 to 4 choose next, previous, shuffle or repeat; any other value, including
     * 0, toggles play and pause.
     */
    static String actionForSetting(int settingInt) {
        switch (settingInt) {
            case 1:
                return MusicService.NEXT;

            case 2:
                return MusicService.PREV;

            case 3:
                return MusicService.SHUFFLE;

            case 4:
                return MusicService.REPEAT;

            default:
                return MusicService.TOGGLEPLAYPAUSE;
        }
    }
}
