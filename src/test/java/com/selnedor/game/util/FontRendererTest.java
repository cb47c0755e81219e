package com.selnedor.game.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric draws text only with its native graphics, a sandbox of its own: so that sandbox must not
 * load the engine stand-in, which the game's Application would do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FontRendererTest
{
    @Test
    public void listsSystemFontsPicksOneAndRendersALine() throws Exception
    {
        // The device's system folder holds the fonts that Robolectric's graphics bring along.
        Field root = Environment.class.getDeclaredField("DIR_ANDROID_ROOT");
        root.setAccessible(true);
        Object system = root.get(null);
        root.set(null, new File(System.getProperty("robolectric.nativeruntime.fontdir")).getParentFile());
        try
        {
            FontRenderer renderer = new FontRenderer();
            assertTrue(Arrays.asList(renderer.enumSysFontNames()).contains("Arvo-Italic"));
            assertTrue(renderer.hasSymbol('A'));
            assertFalse(renderer.hasSymbol('\u0000'));
            assertEquals(0, renderer.renderA8R8G8B8Text("", 40, Color.GREEN, true).width);

            ImageBuffer plain = renderer.renderA8R8G8B8Text("Hi", 40, Color.GREEN, true);
            renderer.initTypeface("Arvo-Italic");
            ImageBuffer italic = renderer.renderA8R8G8B8Text("Hi", 40, Color.GREEN, true);
            // An unknown name keeps the font.
            renderer.initTypeface("No-Such-Font");
            assertArrayEquals(italic.data, renderer.renderA8R8G8B8Text("Hi", 40, Color.GREEN, true).data);
            assertFalse(Arrays.equals(plain.data, italic.data));
            assertEquals(italic.width * italic.height * 4, italic.data.length);
            // Green reads the same in RGBA and BGRA order.
            int green = 0;
            for (int i = 0; i < italic.data.length; i += 4)
                if (italic.data[i] == 0 && italic.data[i + 1] == -1 && italic.data[i + 2] == 0 && italic.data[i + 3] == -1)
                    green++;
            assertTrue(green > 0);
        }
        finally
        {
            root.set(null, system);
        }
    }
}
