/*
 * Follows a deep link through IntentUriHandler and then SplashScreenActivity, and checks what the
 * game receives. follow returns the intent that the splash starts, so each test sees the final
 * launch. A com.selnedor.railmaze link passes its host on as the promo_code extra, and another
 * scheme passes none.
 */
package com.selnedor.railmaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selnedor.TestGame;
import com.selnedor.game.IntentUriHandlerBase;
import com.selnedor.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentUriHandlerTest
{
    private static Intent follow(String link)
    {
        IntentUriHandler handler = Robolectric.buildActivity(IntentUriHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The handler only forwards the link, so it must already be finishing after setup.
        assertTrue(handler.isFinishing());
        Intent launch = shadowOf(handler).getNextStartedActivity();
        assertEquals(IntentUriHandlerBase.INTENT_ACTION, launch.getAction());
        return shadowOf(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get()).getNextStartedActivity();
    }

    @Test
    public void deepLinkHandsThePromoCodeToTheEngine() throws Exception
    {
        Intent start = follow("com.selnedor.railmaze://CODE");
        assertEquals("CODE", start.getStringExtra("promo_code"));
        TestGame.clearEngine();
        TestGame.open(start);
        // The engine is told which extra names the promo code arrived under.
        assertTrue(TestGame.engineGot("nativeTryToProcessUri([promo_code])"));
    }

    @Test
    public void anotherSchemeGivesNoPromoCode()
    {
        assertFalse(follow("other.scheme://CODE").hasExtra("promo_code"));
    }
}
