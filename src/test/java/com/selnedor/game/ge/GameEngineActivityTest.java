/*
 * Checks how FCM messages, launch-intent data and token refreshes reach the engine, depending on
 * whether the game is in front, paused, or not yet past its splash. receive() starts the messaging
 * service, hands it one message and drains the main looper so the work it queued runs.
 * openInFront() removes the window's decor view so the main looper can be idled while the game
 * stays resumed.
 */
package com.selnedor.game.ge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.TestGame;
import com.selnedor.railmaze.RailMazeGameActivity;
import com.selnedor.shared.firebase.messaging.SHSFirebaseInstanceIDService;
import com.selnedor.shared.firebase.messaging.SHSFirebaseMessagingService;
import com.selnedor.splashscreen.SplashScreenActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameEngineActivityTest
{
    private static void receive()
    {
        Robolectric.setupService(SHSFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage("sender", Collections.singletonMap("data", "{\"level\":3}"), null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RailMazeGameActivity openInFront()
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        // its window's first frame waits for a vsync that the paused Choreographer never gives, holding back the main looper
        game.getWindowManager().removeViewImmediate(game.getWindow().getDecorView());
        return game;
    }

    @Test
    public void fcmMessageWithTheGameInFrontGoesToTheEngine() throws Exception
    {
        openInFront();
        TestGame.clearEngine();
        receive();
        // true here, and false in the next test, where the data comes through a notification tap.
        assertTrue(TestGame.engineGot("nativeTryToProcessFCM([level], true)"));
    }

    @Test
    public void fcmMessageInBackgroundIsANotificationWhoseTapHandsTheDataToTheEngine() throws Exception
    {
        // Paused right after opening, the game is in background, so the message is posted as
        // notification 101 instead of going to the engine.
        ActivityController<RailMazeGameActivity> game = TestGame.open(null).pause();
        receive();
        Notification notification = shadowOf(game.get().getSystemService(NotificationManager.class)).getNotification(101);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("shs_action_handle_fcm", tap.getAction());
        assertEquals("3", tap.getStringExtra("level"));
        // The splash screen, started with the tap intent, passes the data on as its next started
        // activity; that intent is then delivered to the paused game.
        Intent next = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get()).getNextStartedActivity();
        TestGame.clearEngine();
        game.newIntent(next).resume();
        assertTrue(TestGame.engineGot("nativeTryToProcessFCM([level], false)"));
    }

    @Test
    public void dataTheEngineDeclinesIsRetriedAfterTheSplashThoughTheGameWasPausedMeanwhile() throws Exception
    {
        // the engine declines data without keys
        ActivityController<RailMazeGameActivity> game = TestGame.open(new Intent().putExtras(new Bundle()));
        game.pause().resume();
        TestGame.clearEngine();
        game.get().onSplashHidden();
        // The empty brackets are the empty key list.
        assertTrue(TestGame.engineGot("nativeTryToProcessUri([])"));
    }

    @Test
    public void tokenRefreshedBeforeReadyReachesTheEngineAfterTheSplash() throws Exception
    {
        RailMazeGameActivity game = openInFront();
        TestGame.clearEngine();
        // The refresh comes before onSplashHidden: the token is saved to default preferences at
        // once, while the engine call waits for the splash.
        Robolectric.setupService(SHSFirebaseInstanceIDService.class).onTokenRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(game).getString("fcm_registration_token", ""));
        game.onSplashHidden();
        assertTrue(TestGame.engineGot("nativeOnTokenRefresh(true, " + token + ")"));
        // the GL thread runs calls in order: a call from the broadcast would be logged before this one
        assertEquals(1, Files.readAllLines(Paths.get(System.getenv("ENGINE_LOG"))).stream()
                .filter(line -> line.contains("nativeOnTokenRefresh")).count());
    }
}
