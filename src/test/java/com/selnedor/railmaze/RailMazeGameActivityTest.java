/*
 * Checks RailMazeGameActivity: its orientation, and the splash image that lies over the GL surface
 * until the first frame. It also covers the leaderboard score built in onGameOver, the fallback to
 * the store in openRailMaze2, and the application's resource ids and Scoreloop lifetime. Effects
 * of leaderboards, Scoreloop and audio are read back from ShadowLog by tag through logs.
 */
package com.selnedor.railmaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnedor.TestGame;
import com.selnedor.game.GameActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RailMazeGameActivityTest
{
    @Test
    public void opensLandscapeWithTheSplashOverTheSurfaceUntilTheFirstFrame() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // The first child of the content view is the game's layout: child 0 the GLSurfaceView,
        // child 1 the splash ImageView.
        ViewGroup screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(screen.getChildAt(1) instanceof ImageView);
        // The renderer is taken from GLSurfaceView's private field so the test can call it by hand
        // and drive one frame.
        Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        GLSurfaceView.Renderer engine = (GLSurfaceView.Renderer) renderer.get(screen.getChildAt(0));
        TestGame.clearEngine();
        engine.onSurfaceCreated(null, null);
        engine.onDrawFrame(null);
        assertTrue(TestGame.engineGot("nativeRender()"));
        assertTrue(game.isReady());
        // After the first rendered frame the splash is removed, leaving only the surface.
        assertEquals(1, screen.getChildCount());
        // The music log may come after the frame, so this waits up to 50 × 100 ms = 5 s for it.
        for (int i = 0; i < 50 && logs("AudioPool").isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(Arrays.asList("prepared music : data/music/theme.wav"), logs("AudioPool"));
    }

    @Test
    public void finishedLabyrinthGameGoesToItsLeaderboardWithTheTimeBonus()
    {
        TestGame.open(null).get().onGameOver(0, 7, 250);
        // Major 7 and minor 250 give 7750, which fits 7 × 1000 plus a bonus of 1000 − 250.
        assertEquals(Arrays.asList("submitScore leaderboard_labyrinth 7750"), logs("LeaderboardsStandIn"));
    }

    @Test
    public void bonusOnlyForLabyrinthModesAndMinorUpTo1000()
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        game.onGameOver(0, 7, 1200);
        game.onGameOver(13, 7, 250);
        game.onGameOver(1, 7, 250);
        game.onGameOver(14, 7, 250);
        // Minor 1200 gives 7000, so there is no bonus above 1000; mode 13 goes to the pro board
        // with the bonus. Four calls log only three submissions, so one of modes 1 and 14 submits
        // nothing, and the rail-road board gets a bare 7.
        assertEquals(Arrays.asList("submitScore leaderboard_labyrinth 7000", "submitScore leaderboard_labyrinth_pro 7750",
                "submitScore leaderboard_build_rail_road 7"), logs("LeaderboardsStandIn"));
    }

    @Test
    public void openRailMaze2OpensItsLinkWhenHandledElseTheStore()
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        game.openRailMaze2();
        assertEquals("market://details?id=com.selnedor.railmaze2", shadowOf(game).getNextStartedActivity().getDataString());
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("railmaze2://play_level"));
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(play, new ResolveInfo());
        game.openRailMaze2();
        assertEquals("railmaze2://play_level", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void applicationFillsResourceIdsAndStartsAndEndsScoreloop()
    {
        assertEquals(R.drawable.default_2x, GameActivity.R_DEFAULT_2X);
        assertEquals(R.string.app_sounds_path, GameActivity.R_APP_SOUNDS_PATH);
        // Terminating the application ends Scoreloop, logged as "destroy" after the "init" from
        // start-up.
        RuntimeEnvironment.getApplication().onTerminate();
        assertEquals(Arrays.asList("init", "destroy"), logs("ScoreloopStandIn"));
    }

    private static List<String> logs(String tag)
    {
        // Returns the messages logged under one tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
