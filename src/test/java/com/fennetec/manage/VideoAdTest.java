/*
 * Tests body_adtype 2 video ads in UAActivity: a landscape question dialog with vid_info, then a
 * MediaView playing vid_file_path or vid_url. Playback, pause, seek, time labels, the close and
 * back keys, the dialog's negative button, the end of the video and player errors are checked
 * through the reported codes and the activity finishing. A local empty file is registered with
 * ShadowMediaPlayer so it plays as a 65 s video.
 */
package com.fennetec.manage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** UAActivity's video ad and its MediaView: play, pause, seek, labels, close, errors. */
public class VideoAdTest extends FenBase {
	String msg;

	@Before
	public void file() throws Exception {
		File f = new File(app.getFilesDir(), "v.mp4");
		f.createNewFile();
		// Duration 65000 ms and no preparation delay for this data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		msg = "{'body_id':'v1','body_adtype':2,'vid_info':'Info','vid_eurl':'http://127.0.0.1/more','vid_file_path':'"
				+ f.getPath() + "'}";
	}

	private UAActivity open(String json) {
		UAActivity a = open(body(json));
		idle(1500);
		return a;
	}

	/**
	 * Checks the question is up: landscape orientation and code 1000 logged.
	 */
	private AlertDialog ask(UAActivity a) {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertTrue(reported("v1", 1000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private MediaView play(UAActivity a) {
		ask(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		MediaView m = content(a);
		// The test calls surfaceCreated itself so playback starts.
		m.surfaceCreated(m.surfaceHolder);
		return m;
	}

	@Test
	public void playsPausesSeeksAndLearnMore() throws Exception {
		UAActivity a = open(msg);
		assertEquals("Info", shadowOf(ask(a)).getMessage().toString());
		final MediaView m = play(a);
		assertTrue(reported("v1", 1007) && m.mediaPlayer.isPlaying());
		// 65000 ms shows as minutes:seconds "01:05".
		assertEquals("01:05", m.tv_time2.getText().toString());
		assertEquals(View.VISIBLE, m.tv_msg.getVisibility());
		m.ib_play.performClick();
		assertFalse(m.mediaPlayer.isPlaying());
		// a seek while paused plays on, and the button then pauses it
		m.setToPosition(30000);
		idle(0);
		// Waits until the current-time label reaches 30000 ms, "00:30".
		waitFor(() -> m.tv_time1.getText().toString().equals("00:30"));
		m.ib_play.performClick();
		assertFalse(m.mediaPlayer.isPlaying());
		m.ib_play.performClick();
		assertTrue(m.mediaPlayer.isPlaying());
		// Tapping the video logs 1005, releases the player to null and opens vid_eurl.
		m.surfaceView.performClick();
		assertTrue(reported("v1", 1005) && a.isFinishing());
		assertNull(m.mediaPlayer);
		assertEquals("http://127.0.0.1/more", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void closeBackCancelAndEndFinish() {
		UAActivity a = open(msg);
		play(a).ib_close.performClick();
		assertTrue(reported("v1", 1008) && a.isFinishing());

		// Clears the logs so the next 1008 check cannot match the first run's line.
		ShadowLog.clear();
		a = open(msg);
		play(a);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reported("v1", 1008) && a.isFinishing());

		a = open(msg);
		ask(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(reported("v1", 1006) && a.isFinishing());

		a = open(msg);
		play(a);
		// Runs past the 65 s duration, so completion finishes the activity.
		idle(66000);
		assertTrue(a.isFinishing());
	}

	@Test
	public void errorsFinish() {
		// destroyed before its question comes up: the question never does
		Robolectric.buildActivity(UAActivity.class, new Intent(app, UAActivity.class).putExtra("body", body(msg)))
				.setup().pause().stop().destroy();
		idle(1500);
		assertFalse(reported("v1", 1000));
		// A missing file finishes the activity.
		assertTrue(open(msg.replace("v.mp4", "none.mp4")).isFinishing());
		// a network video the player cannot open
		UAActivity a = open(msg.replace("'body_adtype'", "'vid_type':1,'vid_url':'http://127.0.0.1/v.mp4','body_adtype'"));
		// The player is null and the activity finishes once play is confirmed.
		assertNull(play(a).mediaPlayer);
		assertTrue(a.isFinishing());
		// an error while playing
		a = open(msg);
		MediaView m = play(a);
		// Error what 1, extra 0 delivered to the player's listener.
		shadowOf(m.mediaPlayer).invokeErrorListener(1, 0);
		assertTrue(a.isFinishing());
	}
}
