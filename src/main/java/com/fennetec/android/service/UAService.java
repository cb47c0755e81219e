package com.fennetec.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.fennetec.manage.AutoService;
import com.fennetec.manage.UABody;
import com.fennetec.manage.UADBHelper;
import com.fennetec.manage.UAManage;

/**
 * Started by MyAlarmReceiver with the extra "rtc": when online, hands each pending download of the
 * download list to AutoService, then releases the wake lock the receiver left in WakelockManager.
 */
public class UAService extends Service {
	public static boolean DBG = false;
	// Seconds between two RTC alarms.
	public static int mInterval = 300;
	// While true, each RTC alarm arms the next one.
	public static boolean mRestartRtc = true;

	public static boolean isRestartRtc() {
		return mRestartRtc;
	}

	public static void Log_d(String tag, String msg) {
		if (DBG) Log.d(tag, msg);
	}

	public static void Log_i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent.hasExtra("rtc")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (UAManage.isConnected(UAService.this)) {
						for (UABody body : UADBHelper.readData(UAService.this)) {
							Log_d("UAService", "restart download " + body.body_id);
							Intent service = new Intent(UAService.this, AutoService.class);
							service.putExtra("body", body);
							startService(service);
						}
					}
					PowerManager.WakeLock wakeLock = WakelockManager.getInstance().getWakelock();
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
						Log_d("UAService", "released wakelock");
					}
					stopSelf(startId);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}
}
