package com.fennetec.android.service;

import android.os.PowerManager;

/**
 * Keeps the wake lock that MyAlarmReceiver acquires, so UAService can release it.
 */
public class WakelockManager {
	private static final WakelockManager mInstance = new WakelockManager();
	private volatile PowerManager.WakeLock mWakelock;

	public static WakelockManager getInstance() {
		return mInstance;
	}

	public void setWakelock(PowerManager.WakeLock wakelock) {
		mWakelock = wakelock;
	}

	public PowerManager.WakeLock getWakelock() {
		return mWakelock;
	}
}
