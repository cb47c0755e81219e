/*
 * Shared base of the com.fennetec Robolectric tests. Each test starts from reset, which clears
 * statics that would otherwise survive between tests, and ends in destroy, which tears down every
 * activity opened through open. Messages become UABody objects through body, and the main looper
 * only moves when idle or waitFor advance it; reported checks outcomes by the exact log lines
 * UAManage writes.
 */
package com.fennetec.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.fennetec.android.service.UAService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Shared set-up of the com.fennetec tests: resets the library's statics, opens UAActivity, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class FenBase {
	Application app;
	/**
	 * Controllers of every activity opened by open, kept so destroy can pause, stop and destroy
	 * each.
	 */
	List<ActivityController<UAActivity>> opened = new ArrayList<>();

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulls UADBHelper's private static uadbHelper by reflection so a helper from an earlier
		// test's application is not reused.
		Field f = UADBHelper.class.getDeclaredField("uadbHelper");
		f.setAccessible(true);
		f.set(null, null);
		UAManage.notifyIdMap.clear();
		UAService.mRestartRtc = true;
	}

	/**
	 * Runs main-looper tasks due within ms of the paused clock; idle(0) runs only those already
	 * due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	UABody body(String json) {
		return UAManage.processADJsonObj(UAManage.getJsonObject(json), app);
	}

	UAActivity open(UABody b) {
		return open(new Intent(app, UAActivity.class).putExtra("body", b));
	}

	UAActivity open(Intent i) {
		// setup() takes the activity through create, start and resume before the test inspects it.
		opened.add(Robolectric.buildActivity(UAActivity.class, i).setup());
		return opened.get(opened.size() - 1).get();
	}

	@After
	public void destroy() {
		for (ActivityController<UAActivity> c : opened) c.pause().stop().destroy();
	}

	/**
	 * Unchecked cast to whatever type the caller expects; gives null when the activity set no
	 * content view.
	 */
	static <T> T content(UAActivity a) {
		return (T) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Matches the whole message exactly, e.g. "reportedResult body_id=p1 code=1007".
	 */
	static boolean reported(String id, int code) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("UAManage"))
			if (l.msg.equals("reportedResult body_id=" + id + " code=" + code)) return true;
		return false;
	}

	/** Waits up to 10 s for a non-null, non-false value. */
	static <T> T waitFor(Callable<T> c) throws Exception {
		// 200 rounds of 50 ms is the 10 s limit; each round first runs due main-looper tasks so
		// callbacks posted from worker threads get a chance.
		for (int i = 0; i < 200; i++) {
			T t = c.call();
			// Treating Boolean.FALSE as not ready lets boolean lambdas such as () -> !w.isHeld()
			// be polled.
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			idle(0);
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
