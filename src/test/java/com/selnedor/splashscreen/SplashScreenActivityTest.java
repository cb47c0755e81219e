/*
 * Checks how SplashScreenActivity forwards its intent: it starts RailMazeGameActivity with the
 * incoming action and extras and then finishes. It finishes without starting anything when its
 * manifest entry has no metadata. The second test clears a static cache and edits the package
 * manager's activity info, so the class to start is read again from metadata that is no longer
 * there.
 */
package com.selnedor.splashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.selnedor.railmaze.RailMazeGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest
{
    @Test
    public void startsTheGameWithTheIncomingActionAndExtrasThenFinishes()
    {
        // A custom action with an extra, to show both are copied onto the game's intent.
        Intent tap = new Intent("shs_action_handle_fcm").putExtra("level", "3");
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(RailMazeGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shs_action_handle_fcm", next.getAction());
        assertEquals("3", next.getStringExtra("level"));
        // The splash is finishing by the time it is paused.
        assertTrue(splash.pause().get().isFinishing());
    }

    @Test
    public void withoutMetaDataItJustFinishes() throws Exception
    {
        java.lang.reflect.Field cache = SplashScreenActivity.class.getDeclaredField("s_class_to_start");
        cache.setAccessible(true);
        // The static s_class_to_start may hold a class left by an earlier test; clearing it makes
        // the splash look up the metadata again.
        cache.set(null, null);
        PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName("com.selnedor.railmaze", SplashScreenActivity.class.getName()), PackageManager.GET_META_DATA);
        info.metaData = null;
        // The splash's manifest entry is re-registered with its metadata removed.
        shadowOf(pm).addOrUpdateActivity(info);

        // Only create is run, which is enough for the splash to decide and finish.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
