package com.valvatix.zhtl.ab;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The game's local push: one reminder at a time, shown as a notification when its alarm fires,
 * even when the game is not in front.
 */
public class TrainLocalPushOpter extends BroadcastReceiver {
	private static final String EXTRA_MSG = "msg";
	private static final String CHANNEL_ID = "local_push";
	private static final int NOTIFICATION_ID = 1;

	private static TrainLocalPushOpter sOpter = null;

	public static TrainLocalPushOpter shared() {
		if (sOpter == null) {
			sOpter = new TrainLocalPushOpter();
		}
		return sOpter;
	}

	/**
	 * flag 0 cancels the pending push; any other flag schedules msg at tm, in seconds since the
	 * epoch, in place of a pending one.
	 */
	public void operate(int flag, long tm, String msg) {
		Context context = chinarailway.getContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TrainLocalPushOpter.class);
		if (flag == 0) {
			alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		intent.putExtra(EXTRA_MSG, msg);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, tm * 1000, operation);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.local_push_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra(EXTRA_MSG))
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
