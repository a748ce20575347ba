/*
 * Drives the large home-screen widget showing track, album and artist, with previous, play/pause
 * and next buttons. onUpdate applies a layout with only click handlers and broadcasts a refresh
 * request with the widget ids; pushUpdate fills the layout from MusicService and applies it
 * through updateWidget once album art is loaded.
 */
package us.syvitro.marine.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import us.syvitro.marine.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.service.MusicService;

@SuppressLint("NewApi")
public class AppWidgetLarge extends AppWidgetBase {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static AppWidgetLarge instance;

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static AppWidgetLarge getInstance() {
		if (instance == null) {
			instance = new AppWidgetLarge();
		}
		return instance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.app_widget_large);
		setClickIntents(context, views);
		updateWidget(context, appWidgetIds, views);

		Intent initIntent = new Intent(
				"MusicServiceus.music.marine.CMDAPPWIDUPDATE_LARGE");
		initIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		context.sendBroadcast(initIntent);
	}

	/**
	 * The album info and image open MainActivity with the "notify" extra set to true; the
	 * transport buttons send their actions to MusicService.
	 */
	private void setClickIntents(Context context, RemoteViews views) {
		ComponentName serviceName = new ComponentName(context,
				MusicService.class);

		Intent albumIntent = new Intent(context, MainActivity.class);
		albumIntent.putExtra("notify", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				albumIntent, 0);

		views.setOnClickPendingIntent(R.id.app_widget_large_info_container,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.app_widget_large_image, pendingIntent);
		views.setOnClickPendingIntent(R.id.app_widget_large_previous,
				createActionIntent(context, MusicService.PREV, serviceName));
		views.setOnClickPendingIntent(R.id.app_widget_large_play,
				createActionIntent(context, MusicService.TOGGLEPLAYPAUSE, serviceName));
		views.setOnClickPendingIntent(R.id.app_widget_large_next,
				createActionIntent(context, MusicService.NEXT, serviceName));
	}

	/**
	 * Null ids update every placed instance of this provider; failures are printed and ignored.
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
	 * Sets all text, the play button image and its description, and the click intents on each
	 * call, since a new RemoteViews starts from the bare layout. Nothing reaches the widget until
	 * the art callback runs.
	 */
	public void pushUpdate(final MusicService service, final int[] appWidgetIds) {
		final RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.app_widget_large);

		String name = service.getTrackName();
		String albumName = service.getAlbumName();
		String artist = service.getArtistName();

		views.setTextViewText(R.id.app_widget_large_line_one, name);
		views.setTextViewText(R.id.app_widget_large_line_two, albumName);
		views.setTextViewText(R.id.app_widget_large_line_three, artist);

		final boolean playing = service.isPlaying();

		if (playing) {
			views.setImageViewResource(R.id.app_widget_large_play,
					R.drawable.btn_pause_light_widgets);
			views.setContentDescription(R.id.app_widget_large_play,
					service.getString(R.string.accessibility_pause));
		} else {
			views.setImageViewResource(R.id.app_widget_large_play,
					R.drawable.btn_play_light_widgets);
			views.setContentDescription(R.id.app_widget_large_play,
					service.getString(R.string.accessibility_play));
		}

		setClickIntents(service, views);

		// Art is requested at 128 by 128; a null bitmap falls back to a placeholder icon, and both
		// outcomes are logged.
		service.loadAlbumArt(R.id.app_widget_large_image,
				128, 128, new MusicService.BitmapCallback() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						if (bitmap != null) {
							views.setImageViewBitmap(
									R.id.app_widget_large_image, bitmap);
							Log.e("done", "set bitmap");
						} else {
							views.setImageViewResource(
									R.id.app_widget_large_image, 
									R.drawable.ic_album_white_48dp);
							Log.e("done", "set empty bitmap");
						}
						updateWidget(service, appWidgetIds, views);
					}
				});
	}
}
