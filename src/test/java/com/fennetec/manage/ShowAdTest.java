/*
 * Tests body_adtype 0 messages: UAManage.showNotification posts a notification whose content
 * intent opens UAActivity, which loads e_url in a web view, or opens a browser when e_show is 1. A
 * bad URL, an unknown type or a missing body finishes the activity and removes the notification,
 * and messages that are no valid ad post nothing.
 */
package com.fennetec.manage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** An ad message → notification → UAActivity show page; browser; bad URL; unknown type. */
public class ShowAdTest extends FenBase {
	/**
	 * Format arguments are e_show then e_url.
	 */
	static final String MSG = "{'body_id':'s1','body_adtype':0,'body_ntitle':'T','body_ncontent':'C',"
			+ "'body_adcontent':'A','e_show':%d,'e_url':'%s'}";

	private ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Opens the activity exactly as tapping the first posted notification would.
	 */
	private UAActivity tap(String json) {
		UAManage.showNotification(app, body(json));
		Notification n = notes().getAllNotifications().get(0);
		return open(shadowOf(n.contentIntent).getSavedIntent());
	}

	@Test
	public void messageNotificationPageAndCancel() {
		UABody b = body(String.format(MSG, 0, "http://127.0.0.1/ad"));
		assertTrue(b.checkBodyDataIsEff());
		assertEquals("http://127.0.0.1/ad", b.e_url);
		// Goes through the message text kept in the parsed body, so it must reproduce the same ad.
		UAActivity a = tap(b.msg_content);
		assertEquals("T", notes().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		idle(1500);
		UAView v = content(a);
		assertEquals("http://127.0.0.1/ad", shadowOf(v.webView).getLastLoadedUrl());
		assertEquals(View.GONE, v.bt_down.getVisibility());
		assertTrue(reported("s1", 1000));
		v.bt_cancel.performClick();
		assertTrue(reported("s1", 1006) && a.isFinishing());
		// Cancel clears the notification and its entry in notifyIdMap.
		assertEquals(0, notes().size());
		assertTrue(UAManage.notifyIdMap.isEmpty());
	}

	@Test
	public void browserWhenEShowSetAndBadUrlFinishes() {
		UAActivity a = open(body(String.format(MSG, 1, "http://127.0.0.1/ad")));
		idle(1500);
		// e_show 1 hands e_url to an ACTION_VIEW activity and finishes.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/ad", i.getDataString());
		assertTrue(a.isFinishing());

		// A non-http URL finishes the page and removes its notification.
		a = tap(String.format(MSG, 0, "ftp://127.0.0.1/ad"));
		idle(1500);
		assertTrue(a.isFinishing());
		assertEquals(0, notes().size());
	}

	@Test
	public void unknownTypeOrNoBodyFinishes() {
		// body_adtype 7 is not handled: the activity finishes and the notification is removed.
		assertTrue(tap(String.format(MSG, 0, "").replace("'body_adtype':0", "'body_adtype':7")).isFinishing());
		assertEquals(0, notes().size());
		// No body extra at all also finishes.
		assertTrue(open(new Intent(app, UAActivity.class)).isFinishing());
		// messages that are no ad post nothing
		assertNull(UAManage.getJsonObject("{bad"));
		assertFalse(body("{bad").isEff);
		UAManage.showNotification(app, body("{'body_id':'s2','body_adtype':0}"));
		assertEquals(0, notes().size());
	}
}
