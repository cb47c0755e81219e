/*
 * Checks BlockingUIThreadTask: called on the UI thread, the task runs inline; called from another
 * thread, it runs on the UI thread while the caller waits, and the default comes back when the
 * task throws or outlasts its timeout.
 */
package com.selnedor.game.util;

import static com.selnedor.game.util.TestHelp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selnedor.TestGame;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockingUIThreadTaskTest
{
    @Test
    public void runsOnTheUiThreadAndWaitsElseGivesTheDefault() throws Exception
    {
        Activity game = TestGame.open(null).get();
        Thread ui = Thread.currentThread();
        // Called on the UI thread, the task runs at once.
        assertEquals("default", new BlockingUIThreadTask<>(game, "default", () -> {
            throw new IllegalStateException();
        }).execute());
        String[] got = new String[3];
        Thread caller = new Thread(() -> {
            got[0] = new BlockingUIThreadTask<>(game, "default", () -> Thread.currentThread() == ui ? "ui" : "other").execute();
            got[1] = new BlockingUIThreadTask<>(game, "default", () -> {
                throw new IOException();
            }).execute();
            // A 100 ms timeout against a 500 ms task gives the default.
            got[2] = new BlockingUIThreadTask<>(game, "default", () -> {
                Thread.sleep(500);
                return "late";
            }, 100).execute();
        });
        caller.start();
        // The caller blocks until the UI thread runs its tasks, so the looper must be idled here
        // until that thread ends.
        idleUntil(() -> !caller.isAlive());
        assertArrayEquals(new String[] {"ui", "default", "default"}, got);
    }
}
