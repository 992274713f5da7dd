/*
 * Runs registered tasks when alarm broadcasts arrive and re-arms repeating ones. schedule stores a
 * task under its message and, when initTime is positive, sets a wake-up alarm initTime
 * milliseconds ahead. onReceive looks the message up, calls onAlarm, and re-arms the alarm when
 * intervalMinutes is nonzero. The registry is a static map, so a broadcast that arrives before
 * schedule has run in the process finds no task.
 */
package com.albevex.base.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.HashMap;

public class BroadcastReceiverAlarm extends BroadcastReceiver {
	private final static HashMap<String, AlarmTask> registeredTasks = new HashMap<>(20, 1.0F);

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			String message = extras.getString("alarm_message");

			AlarmTask task = registeredTasks.get(message);
			if (task != null) {
				task.onAlarm(message);
				if (task.intervalMinutes != 0) {
					// Minutes become milliseconds: 1440 gives 1000*60*1440 = 86,400,000. The int
					// product holds only up to 35,791 minutes.
					BroadcastReceiverAlarm.scheduleAlarm(context, message, 1000 * 60 * task.intervalMinutes, task.requestCode);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void scheduleAlarm(Context context, String message, int interval, int requestCode) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, interval);

		Intent intent = new Intent(context, BroadcastReceiverAlarm.class);
		intent.putExtra("alarm_message", message);

		// With FLAG_UPDATE_CURRENT, the same requestCode reuses the matching pending intent, so
		// tasks that share a requestCode replace each other's alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	public static void schedule(AlarmTask task, Context context, int initTime) {
		// A second task with the same message replaces the first one in the map.
		BroadcastReceiverAlarm.registeredTasks.put(task.message, task);

		// With initTime 0 or less the task is registered, but no first alarm is set.
		if (initTime > 0) {
			BroadcastReceiverAlarm.scheduleAlarm(context, task.message, initTime, task.requestCode);
		}
	}

	public static class AlarmTask {
		private int requestCode = 0;
		private String message;
		private int intervalMinutes = 0;

		/* Constructors */
		public AlarmTask(String message, int interval, int requestCode) {
			super();

			this.message = message;
			this.intervalMinutes = interval;
			this.requestCode = requestCode;
		}

		public void onAlarm(String message) { /* Override this */ }
	}

}
