package com.selnedor.game.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: waits while the main looper runs, reads a helper the game activity holds, writes and reads files.
 */
public final class TestHelp
{
    /**
     * Runs the main looper. Under TestGame's paused vsync no window is ever laid out, and a pending
     * layout holds back every other message of the main looper, so the layouts run here first.
     */
    public static void idle()
    {
        for (Object root : (List<?>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots"))
            ReflectionHelpers.callInstanceMethod(root, "doTraversal");
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception
    {
        for (int i = 0; i < 200 && !done.call(); i++)
        {
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception
    {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }

    public static File write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
