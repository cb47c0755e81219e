/*
 * Exercises the AdMob wrapper on a running game screen: interstitial and interstitial-video
 * completion and failure, native ad loading and filtering per placement, and native ad expiry.
 * Before each test the engine log is cleared, AdLoader's queued ad is reset and the game is
 * opened. admob() queues the native ad before constructing the wrapper, because construction
 * starts the placement's first load. After each test IS_DEBUG is put back, since one test turns it
 * on.
 */
package com.selnedor.ads;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Choreographer;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.selnedor.TestGame;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;

import java.util.Collections;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest
{
    private static final String MENU = AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_MENU;
    private GameActivityBase m_game;

    @Before
    public void open() throws Exception
    {
        TestGame.clearEngine();
        // Resets the queued ad so one left by an earlier test does not serve this test's loads.
        AdLoader.setNextAd(null);
        Choreographer.getInstance(); // see AdColonyTest
        m_game = TestGame.open(null).get();
    }

    @After
    public void release()
    {
        // IS_DEBUG is static; resetting it keeps debug-only filter reasons out of later tests.
        RuntimeConfiguration.IS_DEBUG = false;
    }

    // Built as GameActivity builds it; the placement's first load serves the given ad.
    private AdMobSDKSupport admob(String placement, NativeAd first)
    {
        // Only the given placement has a unit id; any other placement key is unknown to the
        // wrapper built here.
        Hashtable<String, String> ids = new Hashtable<>();
        ids.put(placement, "admob-native");
        AdLoader.setNextAd(first);
        return new AdMobSDKSupport(m_game, "admob-banner", "admob-interstitial", "admob-interstitial-video", ids);
    }

    private static NativeContentAd ad(int width, int height)
    {
        NativeAd.Image im = new NativeAd.Image(new BitmapDrawable(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        // One image serves as both icon and single cover image; its width against its height
        // decides whether the menu placement accepts the ad.
        return new NativeContentAd("Rails", "Fast", "Play", im, Collections.singletonList(im));
    }

    @Test
    public void interstitialsCompleteToEngine() throws Exception
    {
        assertTrue(TestGame.engineGot("nativeSetAdMob([admob-banner, admob-interstitial, admob-interstitial-video])"));
        // With null, no native ad is queued; this test uses only the interstitials.
        AdMobSDKSupport ads = admob(MENU, null);
        assertTrue(ads.isInterstitialAdAvailable());
        ads.showInterstitialAd();
        assertTrue(TestGame.engineGot("nativeAdMobDidCompleteInterstitialAd()"));
        assertTrue(ads.isInterstitialVideoAdAvailable());
        ads.showInterstitialVideoAd();
        assertTrue(TestGame.engineGot("nativeAdMobDidCompleteInterstitialVideo()"));
        assertTrue(ads.isInterstitialAdAvailable());
        // The next interstitial load fails, so the show reports failure to the engine and no
        // interstitial is available afterwards.
        InterstitialAd.setNextLoadFails();
        ads.showInterstitialAd();
        assertTrue(TestGame.engineGot("nativeAdMobFailedInterstitialAd()"));
        assertFalse(ads.isInterstitialAdAvailable());
        // With null or empty unit ids and no placements, neither interstitial kind is available.
        AdMobSDKSupport none = new AdMobSDKSupport(m_game, null, null, "", new Hashtable<>());
        assertFalse(none.isInterstitialAdAvailable() || none.isInterstitialVideoAdAvailable());
    }

    @Test
    public void nativeAdInfoAndView() throws Exception
    {
        AdMobSDKSupport ads = admob(MENU, ad(40, 20));
        assertTrue(TestGame.engineGot("nativeCheckIfAdIsAllowed(Rails Fast Play, 40, 20, false)"));
        assertTrue(ads.isNativeAdAvailable(MENU));
        NativeAdInfo info = ads.getNativeAdInfo(MENU);
        assertEquals("g", info.provider);
        assertEquals("", info.filtered_out_reason);
        assertEquals("Rails Fast Play", info.title + " " + info.body + " " + info.call_to_action);
        assertEquals(20, info.icon.height);
        assertEquals(40 * 20 * 4, info.images.get(0).data.length);
        // The ad's view already has a parent when the info is read.
        assertNotNull(info.ad_view_bridge.m_ad_view.getParent());
        // A second call returns the same cached object instead of building a new one.
        assertSame(info, ads.getNativeAdInfo(MENU));
    }

    @Test
    public void filterAndUnknownPlacement() throws Exception
    {
        // A 20x40 image is taller than wide; the menu placement filters it out, so it is
        // unavailable and no info is returned.
        AdMobSDKSupport ads = admob(MENU, ad(20, 40));
        assertFalse(ads.isNativeAdAvailable(MENU));
        assertNull(ads.getNativeAdInfo(MENU));
        // The native-interstitial placement accepts the same tall ad; the menu key is now unknown
        // to this wrapper, so it reports nothing.
        ads = admob(AdMobSDKSupport.R_ADMOB_NATIVE_INTERSTITIAL_AD, ad(20, 40));
        assertTrue(TestGame.engineGot("nativeCheckIfAdIsAllowed(Rails Fast Play, 0, 0, true)"));
        assertTrue(ads.isNativeAdAvailable(AdMobSDKSupport.R_ADMOB_NATIVE_INTERSTITIAL_AD));
        assertFalse(ads.isNativeAdAvailable(MENU));
        assertNull(ads.getNativeAdInfo(MENU));
        // With IS_DEBUG on, a filtered ad is still returned, carrying the reason it would be
        // dropped.
        RuntimeConfiguration.IS_DEBUG = true;
        ads = admob(MENU, ad(20, 40));
        assertEquals("vertical cover image", ads.getNativeAdInfo(MENU).filtered_out_reason);
    }

    @Test
    public void nativeAdExpiresAfterHalfAnHour()
    {
        // An app-install ad with texts only; its load time is aged by hand below.
        AdMobSDKSupport ads = admob(MENU, new NativeAppInstallAd("Old", "Slow", "Get", null, null, null, null));
        // The age is read from System.currentTimeMillis(), which Robolectric leaves real: the ad is made older.
        AdMobSDKSupport.NativeAdController controller = ads.m_native_ad_controllers.get(MENU);
        // At 29 minutes old the ad is still within the half-hour limit.
        controller.m_ad_loaded_timestamp -= 29 * 60000;
        assertTrue(ads.isNativeAdAvailable(MENU));
        // Two more minutes make 31, past the limit; a fresh content ad is queued for the reload.
        controller.m_ad_loaded_timestamp -= 2 * 60000;
        AdLoader.setNextAd(ad(40, 20));
        // The first check after expiry returns false and starts a reload, which serves the queued
        // ad, so the next check at once returns true.
        assertFalse(ads.isNativeAdAvailable(MENU));
        assertTrue(ads.isNativeAdAvailable(MENU));
        // the new ad of the other kind replaces the expired one
        assertEquals("Rails", ads.getNativeAdInfo(MENU).title);
    }
}
