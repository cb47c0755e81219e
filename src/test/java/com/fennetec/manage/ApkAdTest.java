/*
 * Robolectric tests of UAActivity showing an ad message with body_adtype 1. With apk_show 0 it
 * builds an info view of title, size and stars, and its download button either starts AutoService
 * or, offline, asks first and stores the entry in the download list. With apk_show 1 it loads
 * apk_eurl in a web view, and an APK file already present opens the package installer instead of
 * downloading. All messages go through FenBase's body, open, idle and reported helpers.
 */
package com.fennetec.manage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** UAActivity's APK ad: info view or apk_eurl page; download online, offline, or already done. */
public class ApkAdTest extends FenBase {
	static final String MSG = "{'body_id':'%s','body_adtype':1,'apk_title':'Game','apk_size':'2M',"
			+ "'apk_url':'http://127.0.0.1/p.apk','apk_show':%d,'apk_eurl':'%s'}";

	/**
	 * Advances the main looper 1.5 s after opening so posted show work runs, then reads the shown
	 * view; each caller depends on the code-1000 report having been logged by then.
	 */
	private UAView show(String id, int apkShow, String eurl) {
		UAActivity a = open(body(String.format(MSG, id, apkShow, eurl)));
		idle(1500);
		assertTrue(reported(id, 1000));
		return content(a);
	}

	@Test
	public void infoViewDownloadStartsAutoService() {
		UAView v = show("p1", 0, "");
		assertEquals("Game", v.tv_title.getText().toString());
		assertEquals("大小：2M", v.tv_size.getText().toString());
		assertEquals(View.VISIBLE, v.layout_star.getVisibility());
		assertEquals(View.GONE, v.webView.getVisibility());
		v.bt_down.performClick();
		// The click both logs code 1007 and finishes the activity; the started service intent
		// below shows the download was handed to AutoService with the same body.
		assertTrue(reported("p1", 1007) && ((UAActivity) v.getContext()).isFinishing());
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(AutoService.class.getName(), s.getComponent().getClassName());
		assertEquals("p1", ((UABody) s.getSerializableExtra("body")).body_id);
		assertEquals("p1", UADBHelper.readData(app).get(0).body_id);
	}

	@Test
	public void noNetworkDialogPutsEntryInList() {
		// A disconnected wifi network as the active one sends the click down the offline path.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		UAView v = show("p2", 0, "");
		v.bt_down.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法找到网络，任务将在网络恢复后执行。", shadowOf(d).getMessage().toString());
		// Before the dialog is confirmed nothing has been stored yet.
		assertTrue(UADBHelper.readData(app).isEmpty());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work the positive button posted, after which the activity has finished,
		// no service was started, and the entry sits in the list with its apk_url for a later
		// retry.
		idle(0);
		assertTrue(((UAActivity) v.getContext()).isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		UABody b = UADBHelper.readData(app).get(0);
		assertEquals("p2", b.body_id);
		assertEquals("http://127.0.0.1/p.apk", b.apk_url);
	}

	@Test
	public void eurlPageDownloadedApkOpensInstaller() throws Exception {
		// An existing file at AutoService's APK path for this id makes the button open the
		// installer on that file rather than download.
		File apk = AutoService.getApkFile(app, "p3");
		assertTrue(apk.createNewFile());
		UAView v = show("p3", 1, "http://127.0.0.1/info");
		assertEquals("http://127.0.0.1/info", shadowOf(v.webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, v.bt_down.getVisibility());
		v.bt_down.performClick();
		UAActivity a = (UAActivity) v.getContext();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk.getPath(), i.getData().getPath());
		assertTrue(a.isFinishing());

		// apk_show 1 with an empty apk_eurl: the activity finishes with no content view and never
		// logs code 1000.
		a = open(body(String.format(MSG, "p4", 1, "")));
		idle(1500);
		assertTrue(a.isFinishing() && content(a) == null && !reported("p4", 1000));
	}
}
