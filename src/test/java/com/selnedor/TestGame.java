package com.selnedor;

import android.content.Intent;
import android.view.Choreographer;

import com.selnedor.railmaze.RailMazeGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Opens the game screen the way the tests' device can run it.
 */
public final class TestGame
{
    /**
     * Creates, starts and resumes RailMazeGameActivity with the intent (null: a plain start).
     */
    public static ActivityController<RailMazeGameActivity> open(Intent intent)
    {
        // Frames come when the test asks: a free-running vsync would keep the main looper busy.
        ShadowChoreographer.setPaused(true);
        // The window's Choreographer comes first, or the game's own frame thread takes every vsync
        // and the window, never laid out, holds up the main looper.
        Choreographer.getInstance();
        // Robolectric's MediaPlayer plays only media it is told of: every track lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(RailMazeGameActivity.class, intent).setup();
    }

    private static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));

    /**
     * Forgets the engine stand-in's calls so far.
     */
    public static void clearEngine() throws IOException
    {
        new FileOutputStream(ENGINE_LOG).close();
    }

    /**
     * Waits up to five seconds (calls from the GL thread come later) for an engine call since the
     * last clearEngine() that holds the text, e.g. "nativeTryToProcessUri([promo_code])".
     */
    public static boolean engineGot(String text) throws Exception
    {
        for (int i = 0; i < 50; i++)
        {
            if (ENGINE_LOG.exists() && new String(Files.readAllBytes(ENGINE_LOG.toPath())).contains(text))
                return true;
            Thread.sleep(100);
        }
        return false;
    }
}
