/*
 * Posts a push message as a notification whose tap opens WebActivity on the message's URL. The
 * first method posts it under a fixed id, and the second builds it after making sure the channel
 * exists.
 */
package com.valnorix.hd.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.im.PushEvent;

/**
 * Shows a pushed message as a notification; tapping it opens the push's page in WebActivity.
 */
public class MsgUtil {

	private static final String CHANNEL_ID = "push";
	/**
	 * notify with a fixed id and no tag makes each new push replace the one before it.
	 */
	private static final int NOTIFICATION_ID = 1;

	public static void buildNotification(Context context, PushEvent.PushData pushData) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, buildNotification(context, pushData.alert, pushData.url));
	}

	/** The notification of a pushed message (also the polled ones of ServiceMonitorBroadcast). */
	public static Notification buildNotification(Context context, String alert, String url) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = context.getString(R.string.app_name);
		// Creating the channel again with the same id does not add a second channel, so calling
		// this for every notification is fine.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
				NotificationManager.IMPORTANCE_DEFAULT));

		Intent intent = new Intent(context, WebActivity.class);
		// The URL travels as the "uri" extra, and the boot type marks the start as coming from a
		// push.
		intent.putExtra("uri", url);
		intent.putExtra(AppConstants.BOOTTYPE, AppConstants.PUSHBOOT);
		// Needed because the intent is started from outside any activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Every notification built here shares one PendingIntent, since the component and request
		// code 0 are always the same. FLAG_UPDATE_CURRENT replaces its extras with the latest URL,
		// and FLAG_IMMUTABLE stops other apps from changing them.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// setAutoCancel removes the notification when it is tapped.
		return new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(appName)
				.setContentText(alert)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
	}
}
