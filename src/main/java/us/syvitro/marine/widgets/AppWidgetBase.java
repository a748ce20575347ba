/*
 * Gives home-screen widget providers a helper that wraps an action in a PendingIntent aimed at a
 * given service component.
 */
package us.syvitro.marine.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.prompt.ActivityLauncher;

public abstract class AppWidgetBase extends AppWidgetProvider {
	/**
	 * Setting the component makes the intent explicit, so the action reaches only that service;
	 * request code and flags are 0.
	 */
	protected PendingIntent createActionIntent(Context context, String actionName, ComponentName serviceName) {
		Intent intent = new Intent(actionName);
		intent.setComponent(serviceName);
		return ActivityLauncher.getServicePendingIntent(context, 0, intent, 0);
	}
}
