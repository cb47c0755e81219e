/*
 * Tests the alarm path: MyAlarmReceiver starts UAService with extra rtc and holds a wakelock,
 * UAService re-arms the alarm and hands stored download entries to AutoService when online, and
 * AutoService resumes or saves partial downloads. A local HttpServer serves one fixed 3000-byte
 * APK for every path and records each Range header. runUAService treats the wakelock's release as
 * the sign the service is done.
 */
package com.fennetec.manage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.fennetec.android.service.MyAlarmReceiver;
import com.fennetec.android.service.UAService;
import com.fennetec.android.service.WakelockManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** MyAlarmReceiver → UAService (rtc) → AutoService downloads from a local server. */
public class RtcDownloadTest extends FenBase {
	HttpServer server;
	/**
	 * 3000 bytes of 7 with a final 9, so only a complete, correctly ordered copy equals it.
	 */
	byte[] apk = new byte[3000];
	/**
	 * Written on the server's handler thread and read by the test thread, hence the concurrent
	 * list; a request without Range is recorded as "null".
	 */
	List<String> ranges = new CopyOnWriteArrayList<String>();

	@Before
	public void serve() throws Exception {
		Arrays.fill(apk, (byte) 7);
		apk[2999] = 9;
		// Port 0 picks a free port; msg reads it back from the server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String r = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(r));
			// Parses "bytes=N-": substring(6, length-1) of "bytes=1000-" is "1000", so the reply
			// starts at byte 1000.
			int from = r == null ? 0 : Integer.parseInt(r.substring(6, r.length() - 1));
			boolean cut = ex.getRequestURI().getPath().equals("/cut.apk");
			// 206 for a ranged request, and the declared length is what remains, e.g. 2000 from
			// byte 1000.
			ex.sendResponseHeaders(r == null ? 200 : 206, apk.length - from);
			OutputStream out = ex.getResponseBody();
			// /cut.apk writes only 1200 bytes while still declaring the full length, so the client
			// sees the body end early.
			out.write(apk, from, cut ? 1200 : apk.length - from);
			out.flush();
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Calls onReceive directly and checks it started UAService with extra rtc equal to "rtc" while
	 * the shared wakelock is held.
	 */
	private Intent rtc() {
		Intent i = new Intent(app, MyAlarmReceiver.class);
		new MyAlarmReceiver().onReceive(app, i);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(UAService.class.getName(), s.getComponent().getClassName());
		assertEquals("rtc", s.getStringExtra("rtc"));
		assertTrue(WakelockManager.getInstance().getWakelock().isHeld());
		return s;
	}

	private void runUAService(Intent s) throws Exception {
		final PowerManager.WakeLock w = WakelockManager.getInstance().getWakelock();
		Robolectric.buildService(UAService.class, s).create().startCommand(0, 1);
		// Waits for the wakelock to be released.
		waitFor(() -> !w.isHeld());
	}

	private String msg(String id, String path) {
		return "{'body_id':'" + id + "','body_adtype':1,'apk_url':'http://127.0.0.1:"
				+ server.getAddress().getPort() + path + "'}";
	}

	@Test
	public void alarmReArmsWhileRestartRtc() {
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		UAService.mRestartRtc = false;
		rtc();
		// With mRestartRtc false no alarm is scheduled.
		assertNull(am.getNextScheduledAlarm());
		UAService.mRestartRtc = true;
		long now = System.currentTimeMillis();
		rtc();
		ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// Expected trigger is now plus mInterval seconds in milliseconds, allowed 2 s of drift.
		assertEquals(now + UAService.mInterval * 1000L, a.triggerAtTime, 2000);
		assertEquals(MyAlarmReceiver.class.getName(),
				shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void rtcResumesPendingDownloadAndOpensInstaller() throws Exception {
		File apkFile = AutoService.getApkFile(app, "r1");
		// A .tmp file holding the first 1000 bytes plus a list entry at 1000 of 3000 make a
		// half-finished download.
		Files.write(new File(apkFile.getPath() + ".tmp").toPath(), Arrays.copyOf(apk, 1000));
		UADBHelper.updateData(app, "r1", msg("r1", "/r1.apk"), 1000, 3000);
		runUAService(rtc());
		Intent auto = shadowOf(app).getNextStartedService();
		assertEquals(1000, ((UABody) auto.getSerializableExtra("body")).start_pos);
		Robolectric.buildService(AutoService.class, auto).create().startCommand(0, 2);
		Intent inst = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", inst.getType());
		assertEquals(apkFile.getPath(), inst.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		// Exactly one request, asking from byte 1000; the assembled file equals all 3000 bytes.
		assertEquals(Arrays.asList("bytes=1000-"), ranges);
		assertTrue(UADBHelper.readData(app).isEmpty());
	}

	@Test
	public void offlineWaitsAndFailedDownloadKeepsEntry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: UAService starts no AutoService and the entry keeps start_pos 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		UADBHelper.updateData(app, "r2", msg("r2", "/cut.apk"), 0, 0);
		runUAService(rtc());
		assertNull(shadowOf(app).getNextStartedService());

		UABody b = UADBHelper.readData(app).get(0);
		assertEquals(0, b.start_pos);
		Robolectric.buildService(AutoService.class, new Intent(app, AutoService.class).putExtra("body", b))
				.create().startCommand(0, 1);
		// Polls until the entry's start_pos has moved off 0, i.e. AutoService saved its progress.
		UABody left = waitFor(() -> {
			List<UABody> l = UADBHelper.readData(app);
			return l.isEmpty() || l.get(0).start_pos == 0 ? null : l.get(0);
		});
		// The 1200 bytes received become the resume point, with end_pos the declared 3000, and no
		// finished APK or installer appears.
		assertEquals(1200, left.start_pos);
		assertEquals(3000, left.end_pos);
		assertFalse(AutoService.getApkFile(app, "r2").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
