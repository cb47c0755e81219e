/*
 * Walks the launch path the way a user's tap would and dumps the resulting view tree to standard
 * output. It runs as a JUnit test so that Robolectric supplies the Android runtime. The only
 * assertion is that the splash hands over to RailMazeGameActivity. The game is then taken through
 * pause, stop and destroy so the end of the lifecycle also runs.
 */
package com.selnedor.railmaze;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selnedor.TestGame;
import com.selnedor.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the Android launcher's part (starts SplashScreenActivity, follows the intent that
 * it starts) and prints what the game screen holds. The engine stand-in prints its own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        // MAIN with the LAUNCHER category is the intent a home screen sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher -> " + next.getComponent().getClassName() + " action=" + next.getAction());
        assertEquals(RailMazeGameActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<RailMazeGameActivity> game = TestGame.open(next);
        print(game.get().getWindow().getDecorView(), "");
        // Ending the lifecycle lets the teardown code, and any engine calls it prints, run too.
        game.pause().stop().destroy();
    }

    private static void print(View view, String indent)
    {
        // Each nesting level adds two spaces, and views that are not VISIBLE are marked hidden.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
