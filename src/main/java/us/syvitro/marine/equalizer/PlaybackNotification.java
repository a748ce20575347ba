package us.syvitro.marine.equalizer;

import static app.media.FileUtils.hasKitKat;
import static app.media.FileUtils.hasLollipop;
import static app.media.FileUtils.hasOreo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.media.AppSettings;
import app.media.ArtworkCache;
import app.media.ThemeSettings;

import us.lanlelin.Views.BitmapGenerator;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.AlbumArtColors;
import us.syvitro.marine.service.MusicService;

/**
 * Builds the playback notification in one of two forms, chosen by the show_nougat_notification
 * preference, and posts it as foreground notification id 1.
 */
@SuppressLint("NewApi")
public class PlaybackNotification {

    private MusicService service;

    /**
     * These flags are read from preferences by loadPreferences; the initializers only cover the
     * time before that call.
     */
    private boolean invertNotification = false, foregroundStarted = false, previousTrackButton = true, tintNotification = false;

    private NotificationManager notificationManager;

    private boolean nougatNotification = false;

    public PlaybackNotification(MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        loadPreferences(service);
    }

    /**
     * Without inversion, light icons are used below Lollipop and dark ones from Lollipop on;
     * invert_notification swaps this, matching the layout choice in showNotification.
     */
    private int pauseIcon() {
        return (invertNotification ? hasLollipop() : !hasLollipop()) ? R.drawable.btn_pause_light_widgets : R.drawable.btn_pause_dark_widgets;
    }

    private int playIcon() {
        return (invertNotification ? hasLollipop() : !hasLollipop()) ? R.drawable.btn_play_light_widgets : R.drawable.btn_play_dark_widgets;
    }

    private PendingIntent createContentIntent() {
        return PendingIntent.getActivity(service, 1, new Intent(service, MainActivity.class).putExtra("notify", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
    }

    /**
     * Each action passes its own number as request code. Action 4 and action 7 share the STOP
     * intent action and differ only in an extra, and extras do not make two PendingIntents
     * distinct, so only the request code keeps them apart. Any other number returns null.
     */
    private PendingIntent createActionIntent(int action) {
        ComponentName ms = new ComponentName(service, MusicService.class);
        switch (action) {
            case 1:
                Intent toggleIntent = new Intent("MusicServiceus.music.marine.TOGGLEPLAYPAUSE");
                return PendingIntent.getBroadcast(service, action, toggleIntent, 0);
            case 2:
                Intent nextIntent = new Intent("MusicServiceus.music.marine.NEXT");
                return PendingIntent.getBroadcast(service, action, nextIntent, 0);
            case 3:
                Intent prevIntent = new Intent("MusicServiceus.music.marine.PREV");
                return PendingIntent.getBroadcast(service, action, prevIntent, 0);
            case 4:
                Intent stopIntent = new Intent("MusicServiceus.music.marine.STOP");
                return PendingIntent.getBroadcast(service, action, stopIntent, 0);
            case 5:
                Intent shuffleIntent = new Intent("MusicServiceus.music.marine.SHUFFLE");
                return PendingIntent.getBroadcast(service, action, shuffleIntent, 0);
            case 6:
                Intent repeatIntent = new Intent("MusicServiceus.music.marine.REPEAT");
                return PendingIntent.getBroadcast(service, action, repeatIntent, 0);
            case 7:
                // Sent when the notification is removed; the extra marks the stop as coming from
                // that removal.
                Intent stopNNDIntent = new Intent("MusicServiceus.music.marine.STOP");
                stopNNDIntent.putExtra("notification_status", false);
                return PendingIntent.getBroadcast(service, action, stopNNDIntent, 0);
            default:
                return null;
        }
    }

    /**
     * foregroundStarted is set only if startForeground succeeds; a failure is logged and leaves
     * the flag as it was.
     */
    private void startForegroundNotification(int id, Notification notification) {
        try {
            service.startForeground(id, notification);
            foregroundStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * colors must not be null; a null colors.bitmap falls back to a placeholder image. Both forms
     * post with id 1, the id that cancelNotification removes.
     */
    public void showNotification(MediaSessionCompat.Token mToken, String albumName, String artistName, String trackName, long position, AlbumArtColors colors, boolean isPlaying, String collection) {

        if (nougatNotification) { // v2 of notification

            // An empty or null album leaves just the artist, otherwise e.g. "Artist - Album".
            String subTitle = TextUtils.isEmpty(albumName) ? artistName : artistName + " - " + albumName;
            int action = isPlaying ? R.drawable.ic_pause_white : R.drawable.ic_play_white;

            PendingIntent action7 = createActionIntent(7);
            PendingIntent action5 = createActionIntent(5);
            PendingIntent action6 = createActionIntent(6);
            PendingIntent action3 = createActionIntent(3);
            PendingIntent action1 = createActionIntent(1);
            PendingIntent action2 = createActionIntent(2);

            PendingIntent contentIntent = createContentIntent();

            // Registering an existing channel id again is allowed, so this runs on every update.
            // Both forms use the same id.
            if (hasOreo()) {
                NotificationChannel notificationChannel = new NotificationChannel("new.music.marine", "Music Player", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            androidx.core.app.NotificationCompat.Builder notification = new androidx.core.app.NotificationCompat.Builder(service, "new.music.marine");
            notification.setSmallIcon(R.drawable.ic_stat_notify_notify);
            notification.setLargeIcon(colors.bitmap == null ? BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_album_white_48dp) : colors.bitmap);
            notification.setContentIntent(contentIntent);
            notification.setSubText(collection);
            notification.setContentTitle(trackName);
            notification.setContentText(subTitle);
            notification.setVisibility(1);
            notification.setWhen(0);
            notification.setOngoing(isPlaying);
            notification.setDeleteIntent(action7); //on removing notification
            notification.addAction(R.drawable.ic_shuffle_white, "", action5);
            notification.addAction(R.drawable.ic_previous_white, "", action3);
            notification.addAction(action, "", action1);
            notification.addAction(R.drawable.ic_next_white, "", action2);
            notification.addAction(R.drawable.ic_repeat_white, "", action6);

            if (hasKitKat())
                notification.setShowWhen(false);

            if (hasLollipop()) {
                notification.setVisibility(1);
                androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                style.setMediaSession(mToken);
                style.setShowActionsInCompactView(1, 2, 3);
                notification.setStyle(style);
            }

            if (hasLollipop())
                notification.setColor(colors.dominantColor);
            else notification.setColor(ThemeSettings.getInstance().getStyle());

            startForegroundNotification(1, notification.build());

            // When paused, the service leaves the foreground but the notification stays on screen.
            // foregroundStarted remains true, so cancelNotification still removes it.
            if (!isPlaying)
                service.stopForeground(false);

        } else { //v1 of notification
            // Without inversion, the light layout is used from Lollipop on and the dark one below
            // it; invert_notification swaps this.
            RemoteViews playBig = new RemoteViews(service.getPackageName(), (invertNotification ? !hasLollipop() : hasLollipop()) ? R.layout.notification_light : R.layout.notification_dark);
            RemoteViews playSmall = new RemoteViews(service.getPackageName(), (invertNotification ? !hasLollipop() : hasLollipop()) ? R.layout.notification_template_expanded_base_light : R.layout.notification_template_expanded_base_dark);

            PendingIntent contentIntent = createContentIntent();

            Notification notification = null;

            if (hasOreo()) {
                NotificationChannel notificationChannel = new NotificationChannel("new.music.marine", "Music Player", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // If building fails, nothing is posted and the previous notification, if any, stays as
            // it was.
            try {
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(service, "new.music.marine");
                builder.setSmallIcon(R.drawable.ic_stat_notify_notify);
                builder.setContentIntent(contentIntent);
                builder.setPriority(0);
                builder.setCustomContentView(playBig);
                builder.setCustomBigContentView(playSmall);
                builder.setOngoing(true);
                builder.setOnlyAlertOnce(true);
                builder.setWhen(0);
                builder.setVisibility(1);
                notification = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            playBig.setTextViewText(R.id.notification_base_line_one, trackName);
            playBig.setTextViewText(R.id.notification_base_line_two, artistName);

            // Tinting uses the artwork palette when there is artwork and the theme's black or
            // white colors when there is none.
            if (tintNotification) {
                if (colors.bitmap != null) {
                    try {
                        playBig.setInt(R.id.notification_base, "setBackgroundColor", colors.dominantColor);
                        playBig.setTextColor(R.id.notification_base_line_one, colors.accentColor);
                        playBig.setTextColor(R.id.notification_base_line_two, colors.mutedColor);
                        playBig.setInt(R.id.notification_base_play, "setColorFilter", colors.mutedColor);
                        playBig.setInt(R.id.notification_base_next, "setColorFilter", colors.mutedColor);
                        playBig.setInt(R.id.notification_base_previous, "setColorFilter", colors.mutedColor);
                        playBig.setInt(R.id.notification_base_collapse, "setColorFilter", colors.mutedColor);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    playBig.setInt(R.id.notification_base, "setBackgroundColor", ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.material_black : R.color.material_white));
                    playBig.setTextColor(R.id.notification_base_line_one, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black));
                    playBig.setTextColor(R.id.notification_base_line_two, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
                }
            }

            // Without artwork, the album icon is shown, or a generated letter image when the
            // letter placeholder setting is on.
            if (colors.bitmap == null)
                if (!AppSettings.getInstance2(service).isLetterPlaceholder())
                    playBig.setImageViewResource(R.id.notification_base_image, (invertNotification ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp));
                else {
                    // The letter image is a square 100 dp on each side, converted to pixels for
                    // this device.
                    int size = (int) ArtworkCache.getInstance().dpToPx(service, 100);
                    playBig.setImageViewBitmap(R.id.notification_base_image, new BitmapGenerator().createLetterBitmap(trackName, ImageLoader.getInstance(service).getLetterColor(trackName), size, size));
                }
            else playBig.setImageViewBitmap(R.id.notification_base_image, colors.bitmap);

            playSmall.setTextViewText(R.id.notification_expanded_base_line_one, trackName);
            playSmall.setTextViewText(R.id.notification_expanded_base_line_two, artistName);
            // The third line joins collection and album with two spaces; an empty or null album
            // leaves just the collection.
            playSmall.setTextViewText(R.id.notification_expanded_base_line_three, TextUtils.isEmpty(albumName) ? collection : collection + "  " + albumName);

            if (tintNotification) {
                if (colors.bitmap != null) {
                    playSmall.setInt(R.id.background, "setBackgroundColor", colors.dominantColor);
                    playSmall.setTextColor(R.id.notification_expanded_base_line_one, colors.accentColor);
                    playSmall.setTextColor(R.id.notification_expanded_base_line_two, colors.mutedColor);
                    playSmall.setTextColor(R.id.notification_expanded_base_line_three, colors.mutedColor);
                    playSmall.setInt(R.id.notification_expanded_base_play, "setColorFilter", colors.mutedColor);
                    playSmall.setInt(R.id.notification_expanded_base_next, "setColorFilter", colors.mutedColor);
                    playSmall.setInt(R.id.notification_expanded_base_previous, "setColorFilter", colors.mutedColor);
                    playSmall.setInt(R.id.notification_expanded_base_collapse, "setColorFilter", colors.mutedColor);
                } else {
                    playSmall.setInt(R.id.background, "setBackgroundColor", ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.material_black : R.color.material_white));
                    playSmall.setTextColor(R.id.notification_expanded_base_line_one, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black));
                    playSmall.setTextColor(R.id.notification_expanded_base_line_two, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
                    playSmall.setTextColor(R.id.notification_expanded_base_line_three, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
                }
            }

            if (colors.bitmap == null)
                if (!AppSettings.getInstance2(service).isLetterPlaceholder())
                    playSmall.setImageViewResource(R.id.notification_expanded_base_image, (invertNotification ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp));
                else {
                    int size = (int) ArtworkCache.getInstance().dpToPx(service, 100);
                    playSmall.setImageViewBitmap(R.id.notification_expanded_base_image, new BitmapGenerator().createLetterBitmap(trackName, ImageLoader.getInstance(service).getLetterColor(trackName), size, size));
                }
            else playSmall.setImageViewBitmap(R.id.notification_expanded_base_image, colors.bitmap);

            playBig.setOnClickPendingIntent(R.id.notification_base_play, createActionIntent(1));
            playBig.setOnClickPendingIntent(R.id.notification_base_next, createActionIntent(2));
            playBig.setOnClickPendingIntent(R.id.notification_base_previous, createActionIntent(3));
            playBig.setOnClickPendingIntent(R.id.notification_base_collapse, createActionIntent(4));
            // Only the big layout can hide the previous button; the small layout always keeps it.
            playBig.setViewVisibility(R.id.notification_base_previous, previousTrackButton ? View.VISIBLE : View.GONE);
            playBig.setImageViewResource(R.id.notification_base_play, isPlaying ? pauseIcon() : playIcon());
            playSmall.setOnClickPendingIntent(R.id.notification_expanded_base_play, createActionIntent(1));
            playSmall.setOnClickPendingIntent(R.id.notification_expanded_base_next, createActionIntent(2));
            playSmall.setOnClickPendingIntent(R.id.notification_expanded_base_previous, createActionIntent(3));
            playSmall.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, createActionIntent(4));
            playSmall.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? pauseIcon() : playIcon());

            startForegroundNotification(1, notification);
        }
    }

    /**
     * Called from the constructor; call it again after any of these settings change, because
     * showNotification reads only these fields.
     */
    public void loadPreferences(MusicService service) {
        invertNotification = AppSettings.getInstance2(service).getBooleanPref("invert_notification", false);
        nougatNotification = AppSettings.getInstance2(service).getBooleanPref("show_nougat_notification", false);
        previousTrackButton = AppSettings.getInstance2(service).getBooleanPref("previous_track_button", true);
        tintNotification = AppSettings.getInstance2(service).getBooleanPref("tint_notification", false);
    }

    public boolean isForeground() {
        return foregroundStarted;
    }

    /**
     * Does nothing unless the flag says the notification is in the foreground. The flag is cleared
     * only if both calls succeed.
     */
    public void cancelNotification() {
        if (foregroundStarted) try {
            service.stopForeground(true);
            notificationManager.cancel(1);
            foregroundStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the service keep the flag in step when it enters or leaves the foreground without going
     * through this class.
     */
    public void setForeground(boolean isForeground) {
        this.foregroundStarted = isForeground;
    }
}
