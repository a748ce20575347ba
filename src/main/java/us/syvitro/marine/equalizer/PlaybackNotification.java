/*
 * Builds and posts the music service's playback notification under id 1 and keeps the service in
 * the foreground while it shows. loadPreferences reads four flags, and nougatNotification picks
 * one of two designs in showNotification. The first is a builder-made media-style notification.
 * The second fills custom collapsed and expanded RemoteViews layouts. In both designs the buttons
 * fire broadcast PendingIntents from createActionIntent. foregroundStarted records whether
 * startForeground last succeeded; cancelNotification reads it, and the service can also set it
 * through setForeground.
 */
package us.syvitro.marine.equalizer;

import static app.media.FileUtils.hasKitKat;
import static app.media.FileUtils.hasLollipop;
import static app.media.FileUtils.hasOreo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

@SuppressLint("NewApi")
public class PlaybackNotification {

    /**
     * Serves as the Context for intents, resources and preferences, and is the component put into
     * and taken out of the foreground.
     */
    private MusicService service;

    /**
     * The first, third and fourth flags come from preferences through loadPreferences.
     * foregroundStarted is set by startForegroundNotification and cleared by cancelNotification or
     * setForeground.
     */
    private boolean invertNotification = false, foregroundStarted = false, previousTrackButton = true, tintNotification = false;

    private NotificationManager notificationManager;

    /**
     * True selects the media-style builder notification in showNotification; false selects the
     * custom RemoteViews layouts.
     */
    private boolean nougatNotification = false;

    /**
     * Preferences are read at once. A later loadPreferences call takes effect at the next
     * showNotification.
     */
    public PlaybackNotification(MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        loadPreferences(service);
    }

    /**
     * Light icons are used when exactly one of invertNotification and "before Lollipop" holds. For
     * example, Lollipop or newer without inversion gives dark icons, and with inversion gives
     * light icons. This is the opposite of the layout test in showNotification, so a light layout
     * gets dark buttons.
     */
    private int pauseIcon() {
        return (invertNotification ? hasLollipop() : !hasLollipop()) ? R.drawable.btn_pause_light_widgets : R.drawable.btn_pause_dark_widgets;
    }

    private int playIcon() {
        return (invertNotification ? hasLollipop() : !hasLollipop()) ? R.drawable.btn_play_light_widgets : R.drawable.btn_play_dark_widgets;
    }

    /**
     * The "notify" extra marks launches that come from the notification. CLEAR_TOP brings back an
     * existing MainActivity instead of stacking a new one.
     */
    private PendingIntent createContentIntent() {
        return PendingIntent.getActivity(service, 1, new Intent(service, MainActivity.class).putExtra("notify", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
    }

    /**
     * Maps action numbers to broadcasts: 1 toggle, 2 next, 3 previous, 4 stop, 5 shuffle, 6
     * repeat, 7 stop with an extra. The request code is the action number, so each number gets its
     * own PendingIntent. Any other number returns null.
     */
    private PendingIntent createActionIntent(int action) {
        switch (action) {
            case 1:
                Intent toggleIntent = new Intent(MusicService.TOGGLEPLAYPAUSE);
                return PendingIntent.getBroadcast(service, action, toggleIntent, 0);
            case 2:
                Intent nextIntent = new Intent(MusicService.NEXT);
                return PendingIntent.getBroadcast(service, action, nextIntent, 0);
            case 3:
                Intent prevIntent = new Intent(MusicService.PREV);
                return PendingIntent.getBroadcast(service, action, prevIntent, 0);
            case 4:
                Intent stopIntent = new Intent(MusicService.STOP);
                return PendingIntent.getBroadcast(service, action, stopIntent, 0);
            case 5:
                Intent shuffleIntent = new Intent(MusicService.SHUFFLE);
                return PendingIntent.getBroadcast(service, action, shuffleIntent, 0);
            case 6:
                Intent repeatIntent = new Intent(MusicService.REPEAT);
                return PendingIntent.getBroadcast(service, action, repeatIntent, 0);
            case 7:
                // Action 7 also sends STOP, but adds notification_status=false and is used as the
                // delete intent. Its request code differs from action 4, so the two PendingIntents
                // stay separate and the extra is not shared.
                Intent deleteIntent = new Intent(MusicService.STOP);
                deleteIntent.putExtra("notification_status", false);
                return PendingIntent.getBroadcast(service, action, deleteIntent, 0);
            default:
                return null;
        }
    }

    /**
     * The flag becomes true only if startForeground returns normally. A failure is printed and
     * leaves the flag as it was.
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
     * colors is dereferenced in both designs, so it must be non-null; a null colors.bitmap selects
     * the placeholder artwork. Both designs post under notification id 1, which cancelNotification
     * also uses.
     */
    public void showNotification(MediaSessionCompat.Token sessionToken, String albumName, String artistName, String trackName, long position, AlbumArtColors colors, boolean isPlaying, String collection) {

        if (nougatNotification) { // v2 of notification

            // With artist "A" and album "B" this gives "A - B". An empty or null album gives just
            // "A".
            String subTitle = TextUtils.isEmpty(albumName) ? artistName : artistName + " - " + albumName;
            int playPauseIcon = isPlaying ? R.drawable.ic_pause_white : R.drawable.ic_play_white;

            PendingIntent deleteIntent = createActionIntent(7);
            PendingIntent shuffleIntent = createActionIntent(5);
            PendingIntent repeatIntent = createActionIntent(6);
            PendingIntent previousIntent = createActionIntent(3);
            PendingIntent toggleIntent = createActionIntent(1);
            PendingIntent nextIntent = createActionIntent(2);

            PendingIntent contentIntent = createContentIntent();

            // The channel is created on every call on Oreo and newer. Its id is shared with the
            // other design, and Android keeps the importance from the first creation.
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
            // With no artwork, a stock album icon is decoded from resources on each call.
            notification.setLargeIcon(colors.bitmap == null ? BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_album_white_48dp) : colors.bitmap);
            notification.setContentIntent(contentIntent);
            notification.setSubText(collection);
            notification.setContentTitle(trackName);
            notification.setContentText(subTitle);
            notification.setVisibility(Notification.VISIBILITY_PUBLIC);
            notification.setWhen(0);
            // Ongoing only while playing, so a paused notification can be swiped away, which fires
            // the delete intent (action 7).
            notification.setOngoing(isPlaying);
            notification.setDeleteIntent(deleteIntent); //on removing notification
            // The actions are indexed in order: 0 shuffle, 1 previous, 2 play/pause, 3 next, 4
            // repeat. The compact view below picks 1, 2 and 3.
            notification.addAction(R.drawable.ic_shuffle_white, "", shuffleIntent);
            notification.addAction(R.drawable.ic_previous_white, "", previousIntent);
            notification.addAction(playPauseIcon, "", toggleIntent);
            notification.addAction(R.drawable.ic_next_white, "", nextIntent);
            notification.addAction(R.drawable.ic_repeat_white, "", repeatIntent);

            // Together with setWhen(0), this hides the timestamp where the builder supports it.
            if (hasKitKat())
                notification.setShowWhen(false);

            // MediaStyle ties the notification to the media session token, so the system can show
            // session controls.
            if (hasLollipop()) {
                notification.setVisibility(Notification.VISIBILITY_PUBLIC);
                androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                style.setMediaSession(sessionToken);
                style.setShowActionsInCompactView(1, 2, 3);
                notification.setStyle(style);
            }

            // On Lollipop and newer the artwork's dominant color is used; older versions use the
            // theme accent.
            if (hasLollipop())
                notification.setColor(colors.dominantColor);
            else notification.setColor(ThemeSettings.getInstance().getAccentColor());

            // Posted as foreground on every call. When paused, stopForeground(false) ends
            // foreground state but leaves the notification shown, while foregroundStarted stays
            // true.
            startForegroundNotification(1, notification.build());

            if (!isPlaying)
                service.stopForeground(false);

        } else { //v1 of notification
            // The light layouts are used on Lollipop or newer without inversion, or before
            // Lollipop with inversion. The icons use the opposite rule.
            RemoteViews collapsedView = new RemoteViews(service.getPackageName(), (invertNotification ? !hasLollipop() : hasLollipop()) ? R.layout.notification_light : R.layout.notification_dark);
            RemoteViews expandedView = new RemoteViews(service.getPackageName(), (invertNotification ? !hasLollipop() : hasLollipop()) ? R.layout.notification_template_expanded_base_light : R.layout.notification_template_expanded_base_dark);

            PendingIntent contentIntent = createContentIntent();

            // Stays null only if building throws, and in that case the method returns without
            // posting.
            Notification notification = null;

            if (hasOreo()) {
                // Same channel id as the media-style design, but created here with high
                // importance.
                NotificationChannel notificationChannel = new NotificationChannel("new.music.marine", "Music Player", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            try {
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(service, "new.music.marine");
                builder.setSmallIcon(R.drawable.ic_stat_notify_notify);
                builder.setContentIntent(contentIntent);
                // Priority 0 is the default priority.
                builder.setPriority(0);
                builder.setCustomContentView(collapsedView);
                builder.setCustomBigContentView(expandedView);
                // This design is always ongoing, unlike the media-style one. setOnlyAlertOnce
                // keeps repeated updates from alerting again.
                builder.setOngoing(true);
                builder.setOnlyAlertOnce(true);
                builder.setWhen(0);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                notification = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            collapsedView.setTextViewText(R.id.notification_base_line_one, trackName);
            collapsedView.setTextViewText(R.id.notification_base_line_two, artistName);

            // With artwork, the background takes the dominant color, the title the accent color,
            // and the subtitle and button filters the muted color. Without artwork, a black or
            // white palette follows the theme. Without tinting, the layout's own colors stay.
            if (tintNotification) {
                if (colors.bitmap != null) {
                    try {
                        collapsedView.setInt(R.id.notification_base, "setBackgroundColor", colors.dominantColor);
                        collapsedView.setTextColor(R.id.notification_base_line_one, colors.accentColor);
                        collapsedView.setTextColor(R.id.notification_base_line_two, colors.mutedColor);
                        collapsedView.setInt(R.id.notification_base_play, "setColorFilter", colors.mutedColor);
                        collapsedView.setInt(R.id.notification_base_next, "setColorFilter", colors.mutedColor);
                        collapsedView.setInt(R.id.notification_base_previous, "setColorFilter", colors.mutedColor);
                        collapsedView.setInt(R.id.notification_base_collapse, "setColorFilter", colors.mutedColor);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    collapsedView.setInt(R.id.notification_base, "setBackgroundColor", ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.material_black : R.color.material_white));
                    collapsedView.setTextColor(R.id.notification_base_line_one, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black));
                    collapsedView.setTextColor(R.id.notification_base_line_two, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
                }
            }

            // The first else pairs with the placeholder test and the last else with the artwork
            // test. With no artwork, this shows either a stock album icon (white when inverted,
            // black otherwise) or a letter bitmap made from the track name.
            if (colors.bitmap == null)
                if (!AppSettings.getInstance2(service).isLetterPlaceholder())
                    collapsedView.setImageViewResource(R.id.notification_base_image, (invertNotification ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp));
                else {
                    // The letter bitmap is a square of 100 dp converted to pixels.
                    int size = (int) ArtworkCache.getInstance().dpToPx(service, 100);
                    collapsedView.setImageViewBitmap(R.id.notification_base_image, new BitmapGenerator().createLetterBitmap(trackName, ImageLoader.getInstance(service).getLetterColor(trackName), size, size));
                }
            else collapsedView.setImageViewBitmap(R.id.notification_base_image, colors.bitmap);

            expandedView.setTextViewText(R.id.notification_expanded_base_line_one, trackName);
            expandedView.setTextViewText(R.id.notification_expanded_base_line_two, artistName);
            // The third line joins collection and album with two spaces; an empty or null album
            // leaves just the collection.
            expandedView.setTextViewText(R.id.notification_expanded_base_line_three, TextUtils.isEmpty(albumName) ? collection : collection + "  " + albumName);

            if (tintNotification) {
                if (colors.bitmap != null) {
                    expandedView.setInt(R.id.background, "setBackgroundColor", colors.dominantColor);
                    expandedView.setTextColor(R.id.notification_expanded_base_line_one, colors.accentColor);
                    expandedView.setTextColor(R.id.notification_expanded_base_line_two, colors.mutedColor);
                    expandedView.setTextColor(R.id.notification_expanded_base_line_three, colors.mutedColor);
                    expandedView.setInt(R.id.notification_expanded_base_play, "setColorFilter", colors.mutedColor);
                    expandedView.setInt(R.id.notification_expanded_base_next, "setColorFilter", colors.mutedColor);
                    expandedView.setInt(R.id.notification_expanded_base_previous, "setColorFilter", colors.mutedColor);
                    expandedView.setInt(R.id.notification_expanded_base_collapse, "setColorFilter", colors.mutedColor);
                } else {
                    // Same theme palette as the collapsed view, with the third line sharing the
                    // second line's translucent color.
                    expandedView.setInt(R.id.background, "setBackgroundColor", ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.material_black : R.color.material_white));
                    expandedView.setTextColor(R.id.notification_expanded_base_line_one, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.white : R.color.black));
                    expandedView.setTextColor(R.id.notification_expanded_base_line_two, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
                    expandedView.setTextColor(R.id.notification_expanded_base_line_three, ContextCompat.getColor(service, ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
                }
            }

            if (colors.bitmap == null)
                if (!AppSettings.getInstance2(service).isLetterPlaceholder())
                    expandedView.setImageViewResource(R.id.notification_expanded_base_image, (invertNotification ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp));
                else {
                    int size = (int) ArtworkCache.getInstance().dpToPx(service, 100);
                    expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, new BitmapGenerator().createLetterBitmap(trackName, ImageLoader.getInstance(service).getLetterColor(trackName), size, size));
                }
            else expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, colors.bitmap);

            // In both layouts, the collapse button sends stop (action 4), and the play button's
            // image switches between pause and play icons to match isPlaying.
            collapsedView.setOnClickPendingIntent(R.id.notification_base_play, createActionIntent(1));
            collapsedView.setOnClickPendingIntent(R.id.notification_base_next, createActionIntent(2));
            collapsedView.setOnClickPendingIntent(R.id.notification_base_previous, createActionIntent(3));
            collapsedView.setOnClickPendingIntent(R.id.notification_base_collapse, createActionIntent(4));
            // Only the collapsed layout can hide the previous button; the expanded one always keeps it.
            collapsedView.setViewVisibility(R.id.notification_base_previous, previousTrackButton ? View.VISIBLE : View.GONE);
            collapsedView.setImageViewResource(R.id.notification_base_play, isPlaying ? pauseIcon() : playIcon());
            expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, createActionIntent(1));
            expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, createActionIntent(2));
            expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, createActionIntent(3));
            expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, createActionIntent(4));
            expandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? pauseIcon() : playIcon());

            // This design stays in the foreground whether playing or paused.
            startForegroundNotification(1, notification);
        }
    }

    /**
     * Defaults: no inversion, custom layouts, previous button shown, no tinting.
     */
    public void loadPreferences(MusicService service) {
        invertNotification = AppSettings.getInstance2(service).getBooleanPref("invert_notification", false);
        nougatNotification = AppSettings.getInstance2(service).getBooleanPref("show_nougat_notification", false);
        previousTrackButton = AppSettings.getInstance2(service).getBooleanPref("previous_track_button", true);
        tintNotification = AppSettings.getInstance2(service).getBooleanPref("tint_notification", false);
    }

    /**
     * This can still report true after the media-style design dropped foreground state on pause.
     */
    public boolean isForeground() {
        return foregroundStarted;
    }

    /**
     * Acts only when foregroundStarted is true. After a failed startForeground, a notification
     * posted earlier is not removed here. If stopping or cancelling throws, the flag stays true.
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
     * Sets the flag without touching the notification or the service's foreground state.
     */
    public void setForeground(boolean isForeground) {
        this.foregroundStarted = isForeground;
    }
}
