/*
 * Covers the game's scheduled local notifications, AlarmReceiver with a bare intent, and
 * ChoreographerThread's vsync-driven rendering. The notification test schedules an alarm, destroys
 * the activity, then fires the alarm, so the notification is built with no game running. The
 * pacing test swaps in a GLSurfaceView subclass that counts requestRender calls instead of
 * drawing.
 */
package com.selnedor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.selnedor.TestGame;
import com.selnedor.railmaze.RailMazeGameActivity;
import com.selnedor.splashscreen.SplashScreenActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    @Test
    public void scheduledNotificationIsPostedWithTheBellAndOpensTheGame()
    {
        ActivityController<RailMazeGameActivity> controller = TestGame.open(null);
        RailMazeGameActivity game = controller.get();
        // Only the alarm's type is checked below, not the time derived from the 60.
        game.scheduleLocalNotification("Title", "Text", "daily", 60);
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // the alarm goes off after the game has closed
        controller.pause().stop().destroy();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm's notification is looked up under id 0.
        Notification notification = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        // The sound is a file URI into the app's files folder.
        assertEquals("file://" + game.getFilesDir() + "/data/sounds/bonus_bell.wav", notification.sound.toString());
        // Tapping the notification starts the splash screen, not the game activity.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmWithoutExtrasPostsNothing()
    {
        Context context = RuntimeEnvironment.getApplication();
        // With no title or text extras the receiver posts nothing and does not throw.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
    }

    /**
     * mode keeps the last setRenderMode argument, -1 until one is set; frames counts requestRender
     * calls from any thread.
     */
    private static class FrameView extends GLSurfaceView
    {
        final AtomicInteger frames = new AtomicInteger();
        int mode = -1;

        FrameView(Context context)
        {
            super(context);
        }

        @Override
        public void setRenderMode(int render_mode)
        {
            mode = render_mode;
        }

        @Override
        public void requestRender()
        {
            frames.incrementAndGet();
        }
    }

    @Test
    public void choreographerThreadAsksTheViewForAFrameEachVsyncUntilPaused() throws Exception
    {
        // Robolectric's unpaused Choreographer gives each vsync at once
        FrameView view = new FrameView(RuntimeEnvironment.getApplication());
        // The constructor switches the view to RENDERMODE_WHEN_DIRTY, so frames come only from the
        // thread's requestRender calls.
        ChoreographerThread pacer = new ChoreographerThread(view);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.mode);
        pacer.setDaemon(true);
        pacer.start();
        // Waits at most 5 seconds for three frames.
        for (int i = 0; i < 50 && view.frames.get() < 3; i++)
            Thread.sleep(100);
        pacer.pauseRendering();
        // The short sleep lets a frame already under way land before the count is read.
        Thread.sleep(100);
        int paused = view.frames.get();
        assertTrue(paused >= 3);
        Thread.sleep(200);
        // While paused, 200 ms more bring no frame.
        assertEquals(paused, view.frames.get());
        pacer.resumeRendering();
        // After resuming, at most five main-looper tasks run until one frame arrives; pausing
        // straight after holds the count at exactly one more.
        for (int i = 0; i < 5 && view.frames.get() == paused; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        pacer.pauseRendering();
        assertEquals(paused + 1, view.frames.get());
        // After shutdown the thread is expected to end within the 5-second join.
        pacer.shutdown();
        pacer.join(5000);
        assertFalse(pacer.isAlive());
    }
}
