/*
 * Drives the extra-large alternate home-screen widget: title, artist, album art, and play,
 * previous, next, shuffle and repeat buttons. onUpdate applies a layout carrying only click
 * handlers and broadcasts a refresh request with the widget ids. pushUpdate builds a full
 * RemoteViews from MusicService state. handleBroadcast calls it only when widgets exist and the
 * action is a meta, play-state or mode change.
 */
package us.syvitro.marine.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import app.media.AppSettings;

import us.syvitro.marine.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;

@SuppressLint("NewApi")
public class AppWidgetExtraLargeAlternate extends AppWidgetBase {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static AppWidgetExtraLargeAlternate instance;

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static AppWidgetExtraLargeAlternate getInstance() {
		if (instance == null) {
			instance = new AppWidgetExtraLargeAlternate();
		}
		return instance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.app_widget_extra_large_alternate);
		setClickIntents(context, views, false);
		updateWidget(context, appWidgetIds, views);

		Intent initIntent = new Intent(
				"MusicServiceus.music.marine.CMDAPPWIDUPDATE_EXTRA_LARGE_ALTERNATE");
		initIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		initIntent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(initIntent);
	}

	/**
	 * Both branches give the info area and image the same MainActivity intent; each of the five
	 * control buttons sends its action straight to MusicService.
	 */
	private void setClickIntents(Context context, RemoteViews views, boolean playing) {
		ComponentName serviceName = new ComponentName(context,
				MusicService.class);

		if (playing) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0, new Intent(context, MainActivity.class), 0);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container, pendingIntent);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, pendingIntent);
		} else {
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0, new Intent(context, MainActivity.class), 0);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container, pendingIntent);
			views.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, pendingIntent);
		}
		
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_shuffle, createActionIntent(context, MusicService.SHUFFLE, serviceName));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_previous, createActionIntent(context, MusicService.PREV, serviceName));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_play, createActionIntent(context, MusicService.TOGGLEPLAYPAUSE, serviceName));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_next, createActionIntent(context, MusicService.NEXT, serviceName));
		views.setOnClickPendingIntent(R.id.app_widget_large_alternate_repeat, createActionIntent(context, MusicService.REPEAT, serviceName));
	}

	/**
	 * Null ids update every placed instance of this provider; failures from the widget manager are
	 * printed and ignored.
	 */
	private void updateWidget(Context context, int[] appWidgetIds, RemoteViews views) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			if (appWidgetIds != null) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			} else {
				appWidgetManager.updateAppWidget(new ComponentName(context,
						getClass()), views);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Starts from a new RemoteViews each call, so anything not set here falls back to the layout.
	 * The widget is updated only from the album-art callback, which is why views and the ids are
	 * final.
	 */
	public void pushUpdate(final MusicService service, final int[] appWidgetIds) {
		final RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.app_widget_extra_large_alternate);
		
		String title = service.getTrackName();
		String artist = service.getArtistName();

		views.setTextViewText(R.id.app_widget_large_alternate_line_one, title);
		views.setTextViewText(R.id.app_widget_large_alternate_line_three, artist);

		final boolean playing = service.isPlaying();

		if (playing) {
			views.setImageViewResource(R.id.app_widget_large_alternate_play,
					R.drawable.btn_pause_light_widgets);
			views.setContentDescription(R.id.app_widget_large_alternate_play,
					service.getString(R.string.accessibility_pause));
		} else {
			views.setImageViewResource(R.id.app_widget_large_alternate_play,
					R.drawable.btn_play_light_widgets);
			views.setContentDescription(R.id.app_widget_large_alternate_play,
					service.getString(R.string.accessibility_play));
		}
		
		// Mode 0 and unknown values draw the repeat icon plain white; 1 tints it with the accent
		// colour; 2 shows the repeat-one icon tinted.
		int repeatMode = service.getRepeatMode();
		switch (repeatMode) {
			default:
				views.setInt(R.id.app_widget_large_alternate_repeat, "setColorFilter", Color.WHITE);
				views.setImageViewResource(R.id.app_widget_large_alternate_repeat,
						R.drawable.ic_repeat_white);
				break;
			case 1:
				setTintedImage(service, views, R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_white);
				break;
			case 2:
				setTintedImage(service, views, R.id.app_widget_large_alternate_repeat, R.drawable.ic_repeat_one_white);
				break;
		}
		int shuffleMode = service.getShuffleMode();
		// Shuffle modes other than 0 and 1 set nothing, leaving the layout's icon.
		switch (shuffleMode) {
		case 0:
			views.setInt(R.id.app_widget_large_alternate_shuffle, "setColorFilter", Color.WHITE);
			views.setImageViewResource(R.id.app_widget_large_alternate_shuffle,
					R.drawable.ic_shuffle_white);
			break;
		case 1:
			setTintedImage(service, views, R.id.app_widget_large_alternate_shuffle, R.drawable.ic_shuffle_white);
			break;
		}
		
		setClickIntents(service, views, playing);
		
		// Art is requested at 300 by 280; a null bitmap falls back to a placeholder album icon.
		service.loadAlbumArt(R.id.app_widget_extra_large_alternate_image,
				300, 280, new MusicService.BitmapCallback() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						if (bitmap != null) {
							views.setImageViewBitmap(
									R.id.app_widget_extra_large_alternate_image, bitmap);
						} else {
							views.setImageViewResource(
									R.id.app_widget_extra_large_alternate_image, 
									R.drawable.ic_album_white_48dp);
						}
						updateWidget(service, appWidgetIds, views);
					}
				});
	}

	/**
	 * Colours the icon with the accent colour from AppSettings through the image view's
	 * setColorFilter.
	 */
	private void setTintedImage(MusicService service, final RemoteViews views,
			int id, int imageId) {
		int color = AppSettings.getInstance2(service).getAccentColor();
		views.setInt(id, "setColorFilter", color);
		views.setImageViewResource(id, imageId);	
	}
	
	/**
	 * Does nothing when no widget of this class is placed, and an error while querying counts as
	 * none. Null ids make pushUpdate refresh every instance.
	 */
	public void handleBroadcast(MusicService service, String action) {
		boolean isAppWidgetsPresent = false;
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(service, getClass()));
			isAppWidgetsPresent = appWidgetIds.length > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isAppWidgetsPresent) {
			if (MusicService.META_CHANGED.equals(action)
					|| MusicService.PLAYSTATE_CHANGED.equals(action)
					|| MusicService.MODE_CHANGED.equals(action)
					|| MusicService.MODE_CHANGED.equals(action)) {
				pushUpdate(service, null);
			}
		}
	}
}
