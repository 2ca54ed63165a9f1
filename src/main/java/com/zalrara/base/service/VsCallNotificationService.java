/*
 * While the service lives, its receiver reacts to two broadcast actions. "Show" posts an ongoing
 * notification whose tap reopens SoftCallActivity with the caller's details, and "close" cancels
 * that notification. Both use NOTIFICATION_ID, so a second "show" replaces the first instead of
 * stacking. The receiver is registered in onCreate and removed in onDestroy, which also clears the
 * notification, so nothing appears unless the service has been started.
 */
package com.zalrara.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cz.jhtx.R;
import com.zalrara.softphone.SoftCallActivity;

/** Shows the ongoing-call notification while the call screen is left during a call. */
public class VsCallNotificationService extends Service {

	/**
	 * The test looks up the ongoing notification under this id.
	 */
	private static final int NOTIFICATION_ID = 1;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions in the filter arrive here, so anything that is not "show" means
			// "close".
			if ("action_show_notification".equals(intent.getAction())) {
				showNotification(intent);
			} else {
				closeNotification();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("action_show_notification");
		filter.addAction("action_close_notification");
		registerReceiver(receiver, filter);
	}

	private void showNotification(Intent intent) {
		String name = intent.getStringExtra("mCalledName");
		// The broadcast's extras are copied under the call screen's own keys: phoneNumber becomes
		// called_num, mCalledName becomes called_name, and a missing callType becomes 0. NEW_TASK
		// lets the screen start from outside any activity.
		Intent callIntent = new Intent(this, SoftCallActivity.class)
				.putExtra("NT", true)
				.putExtra("called_num", intent.getStringExtra("phoneNumber"))
				.putExtra("called_name", name)
				.putExtra("callType", intent.getIntExtra("callType", 0))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later "show" overwrites the extras of the
		// earlier pending intent. setOngoing keeps the user from swiping the notification away.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.default_icon).setContentTitle(name)
				.setContentText("通话中").setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, callIntent,
						PendingIntent.FLAG_UPDATE_CURRENT)).build();
		notificationManager().notify(NOTIFICATION_ID, notification);
	}

	private void closeNotification() {
		notificationManager().cancel(NOTIFICATION_ID);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before the cancel below, so a late "show" cannot post the
		// notification again after it.
		unregisterReceiver(receiver);
		closeNotification();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound.
		return null;
	}
}
