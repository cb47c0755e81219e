/*
 * Handles each alarm broadcast by re-arming a one-shot wake-up alarm UAService.mInterval seconds
 * ahead when UAService.isRestartRtc() allows it. It then starts UAService with an "rtc" extra and
 * takes a partial wakelock, which it keeps in the shared WakelockManager. Because AlarmManager.set
 * fires only once, this re-arming is what keeps the cycle going. The lock is still held when
 * onReceive returns.
 */
package com.fennetec.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UAService.Log_d("UAService", "MyAlarmReceiver");
		UAService.Log_d("UAService", "onReceive");
		
		// Wraps the intent just received, so the next alarm rebroadcasts that same intent.
		PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// With mInterval at 60, an alarm handled at 12:00:00 schedules the next one for 12:01:00
		// wall-clock time.
		calendar.add(Calendar.SECOND, UAService.mInterval);
		
		if (UAService.isRestartRtc()) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					alarmSender);
			UAService.Log_i("UAService", String.format("Alarm started again with interval: %ds", UAService.mInterval));
		} else {
			UAService.Log_d("UAService", "RTC stopped, MyAlarmReceiver will not restart it.");
		}
		Intent serviceIntent = new Intent(context, UAService.class);
		serviceIntent.putExtra("rtc", "rtc");
		context.startService(serviceIntent);

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK |		// let CPU run,
				PowerManager.ON_AFTER_RELEASE,			// and reset the user activity timer on release
				"Push");
		WakelockManager.getInstance().setWakelock(wakeLock);
		if (!WakelockManager.getInstance().getWakelock().isHeld()) {
			WakelockManager.getInstance().getWakelock().acquire();
		}
		UAService.Log_d("UAService", "acquired wakelock");
	}
}
