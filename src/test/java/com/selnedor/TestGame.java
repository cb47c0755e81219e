package com.selnedor;

import android.content.Intent;

import com.selnedor.railmaze.RailMazeGameActivity;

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
        // Robolectric's MediaPlayer plays only media it is told of: every track lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(RailMazeGameActivity.class, intent).setup();
    }
}
