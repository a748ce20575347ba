package us.syvitro.marine.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.media.AppSettings;

import us.syvitro.marine.activities.MainActivity;

/**
 * Translates media button events into application actions
 * Relay intent information to the MusicService
 * Handles Intent.ACTION_MEDIA_BUTTON and AudioManager.ACTION_AUDIO_BECOMING_NOISY
 * Short press - toggle playback
 * Long press - open the main screen
 * Double short press - next track
 * Triple short press - previous track
 */
public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {
    // Clicks further apart than this amount (ms) start a new click sequence
    private static final long MAX_CLICK_DURATION = 800;
    /**
     * Handler message ids. The two must differ, because each is removed and checked separately.
     */
    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    private static final int MSG_PRESS_TIMEOUT = 2;
    /**
     * Controls the time since last click
     * {@link #MAX_CLICK_DURATION}
     */
    private static long lastClickTime = 0;
    /**
     * Used to hold the {@link PowerManager.WakeLock}
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Hook presses in the current sequence. It is reset when a new sequence starts or after the
     * third press.
     */
    private static int clickCount = 0;
    /**
     * Flag to test whether or not a key is being held
     */
    private static boolean keyHeld = false;
    /**
     * Used if the media button is held
     */
    private static boolean launchedActivity = false;
    /**
     * Queue of tasks to be executed
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String command = null;
            switch (msg.what) {
                // Posted when a held play key is seen again. launchedActivity limits this to one
                // launch per hold, until the next fresh press clears it.
                case MediaButtonIntentReceiver.MSG_LONGPRESS_TIMEOUT:
                    if (!launchedActivity) {
                        final Context context = (Context) msg.obj;
                        final Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        launchedActivity = true;
                    }
                    break;

                case MediaButtonIntentReceiver.MSG_PRESS_TIMEOUT:
                    // arg1 holds the number of clicks
                    switch (msg.arg1) {
                        // Counts above 3 never arrive, because clickCount resets at 3. Any other
                        // value sends nothing.
                        case 2:
                            command = MusicService.NEXT;
                            break;

                        case 3:
                            command = MusicService.PREV;
                            break;

                        case 1:
                            command = MusicService.TOGGLEPLAYPAUSE;
                            break;
                    }
                    if (command != null) {
                        MediaButtonIntentReceiver.sendCommand((Context) msg.obj, command);
                    }
                    break;
            }
            // Runs after every message, so the wake lock is dropped once nothing is pending.
            MediaButtonIntentReceiver.releaseWakeLockIfIdle();
        }
    };

    /**
     * Sends a message with a delay in milli-seconds to the {@link #handler}
     * while holding a wake lock for up to ten seconds.
     */
    private static void sendDelayedMessage(final Context context, final Message message,
                                           final long delay) {
        // The lock is created lazily. It is not reference counted, so one release drops it however
        // many times it was acquired.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Apollo headset button");
            wakeLock.setReferenceCounted(false);
        }

        // Make sure we don't indefinitely hold the wake lock under any circumstances
        wakeLock.acquire(10000);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Releases the {@link PowerManager.WakeLock} if the {@link #handler}
     * has no pending messages.
     */
    private static void releaseWakeLockIfIdle() {
        // Both message kinds are checked, because a pending click or long-press timeout still
        // needs the device awake.
        if (!handler.hasMessages(MSG_LONGPRESS_TIMEOUT)
                && !handler.hasMessages(MSG_PRESS_TIMEOUT) && wakeLock != null) {
            wakeLock.release();
            // Nulled so that the next sendDelayedMessage creates a new lock.
            wakeLock = null;
        }
    }

    /**
     * Hold the wake lock long enough to be sure we finish.
     */
    private static void sendCommand(final Context context, final String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, MusicService.class);
        // startWakefulService holds its own wake lock until the started service calls
        // completeWakefulIntent.
        intent.putExtra("frommediabutton", true);
        startWakefulService(context, intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String intentAction = intent.getAction();
        // With the setting off, both noisy and button events are ignored. The broadcast is not
        // aborted, so other receivers still get it.
        if (!AppSettings.getInstance(context).isObeyHeadset())
            return;

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            // Pause the playback
            sendCommand(context, MusicService.PAUSE);

        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Button intents without a key event are ignored.
            if (event == null) {
                return;
            }

            final int keycode = event.getKeyCode();
            final int action = event.getAction();
            final long eventtime = event.getEventTime();

            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = MusicService.TOGGLEPLAYPAUSE;
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = MusicService.NEXT;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = MusicService.PREV;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = MusicService.STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = MusicService.PAUSE;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = MusicService.PLAY;
                    break;

                default:
                    break;
            }

            // Unmapped keys leave command null. They are neither handled nor aborted.
            if (command != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (keyHeld) { // if held
                        // The long press opens the UI only after more than 1000 ms since the last
                        // recorded hook click. A lastClickTime of 0 means no click yet.
                        if (MusicService.TOGGLEPLAYPAUSE.equals(command)
                                || MusicService.PLAY.equals(command)) {
                            // Started from a long press
                            if (lastClickTime != 0 && eventtime - lastClickTime > 1000) {
                                // Message to show UI
                                sendDelayedMessage(context,
                                        handler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), 0);
                            }
                        }
                    } else {
                        if (event.getRepeatCount() == 0) {
                            // Only consider the first event in a sequence, not the repeat events

                            // Clickcount is to know the number of clicks
                            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                                // Example: hook presses at 0, 500 and 1000 ms are under 800 ms
                                // apart, so the count goes 1, 2, 3. Two presses alone send NEXT at
                                // 500 + 800 = 1300 ms.
                                if (eventtime - lastClickTime >= MAX_CLICK_DURATION) {
                                    clickCount = 0;
                                }

                                clickCount++;
                                // Dropping the pending timeout means only the final count of a
                                // sequence is acted on.
                                handler.removeMessages(MSG_PRESS_TIMEOUT);

                                // Set delay to distinguish single clicks from double clicks
                                final long delay = clickCount < 3 ? MAX_CLICK_DURATION
                                        : 0;

                                sendDelayedMessage(
                                        context,
                                        handler.obtainMessage(MSG_PRESS_TIMEOUT, clickCount, 0,
                                                context), delay);

                                // Reset the click count
                                if (clickCount >= 3) {
                                    // Three presses complete a sequence and send PREV at once. A
                                    // fourth press starts a new sequence.
                                    clickCount = 0;
                                }

                                lastClickTime = eventtime;
                            } else {
                                // Keys other than the hook act immediately, with no click
                                // counting.
                                sendCommand(context, command);
                            }

                            launchedActivity = false;
                            // Every fresh press sets this, so repeat down events take the held
                            // branch until key up.
                            keyHeld = true;
                        }
                    }
                } else {
                    // Remove longpress message since the button is released
                    handler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    keyHeld = false;
                }

                if (isOrderedBroadcast()) {
                    // Stops lower-priority receivers from also handling the button.
                    abortBroadcast();
                }

                // Releases the lock when nothing is pending, for example after a key up or a
                // direct command.
                releaseWakeLockIfIdle();
            }
        }
    }

}
