/*
 * Drives the AdColony wrapper against a running game screen and checks, through the engine call
 * log, which native callbacks each ad outcome produces. Each test clears the log, opens the game
 * with TestGame, then builds an AdColonySDKSupport over the resumed activity. Rewarded completions
 * reach the log only after Robolectric's main looper clock has moved a full second, so the tests
 * advance that clock by hand to control the order of callbacks.
 */
package com.selnedor.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Choreographer;

import com.jirbo.adcolony.AdColonyV4VCAd;
import com.selnedor.TestGame;
import com.selnedor.game.shared.GameActivityBase;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest
{
    // Built as GameActivity builds it. The main looper's Choreographer must exist before the game's
    // ChoreographerThread, or that thread takes every paused vsync and the main looper never runs.
    private static AdColonySDKSupport adcolony(Activity game)
    {
        return new AdColonySDKSupport((GameActivityBase) game, "adcolony-app", "adcolony-interstitial",
                "adcolony-rewarded", "adcolony-double-coins", "adcolony-continue-game");
    }

    @Test
    public void rewardReachesEngineAfterOneSecond() throws Exception
    {
        TestGame.clearEngine();
        Choreographer.getInstance();
        // setup() returns only after create, start and resume, so the wrapper is built over a
        // resumed game.
        AdColonySDKSupport ads = adcolony(TestGame.open(null).get());
        assertTrue(TestGame.engineGot("nativeSetAdColony(adcolony-app, [adcolony-interstitial, adcolony-rewarded, adcolony-double-coins, adcolony-continue-game])"));
        assertTrue(ads.isInterstitialVideoAdAvailable());
        ads.showInterstitialAd();
        assertTrue(TestGame.engineGot("nativeAdColonyDidCompleteInterstitialVideo()"));
        // The next rewarded view succeeds with 5 coins; its completion is held back until a full
        // second of looper time passes after the show.
        AdColonyV4VCAd.setNextReward(true, 5);
        ads.showRewardedAd(AdColonySDKSupport.RewardedAd_Type);
        // 999 ms keeps the first reward pending, so the failed show below is logged before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        AdColonyV4VCAd.setNextReward(false, 0);
        ads.showRewardedAd(AdColonySDKSupport.DoubleCoinsAd_Type);
        // The failure is logged without moving the clock at all.
        assertTrue(TestGame.engineGot("nativeAdColonyFailedRewardedVideo()"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(TestGame.engineGot("nativeAdColonyDidCompleteRewardedVideo(5, 1)"));
        // the failure, queued at once, came before the reward queued 999 ms earlier
        String log = new String(Files.readAllBytes(Paths.get(System.getenv("ENGINE_LOG"))));
        // Both texts were asserted present above, so neither indexOf can be -1 here.
        assertTrue(log.indexOf("FailedRewarded") < log.indexOf("DidCompleteRewarded"));
    }

    @Test
    public void unknownZonesAndLifecycle() throws Exception
    {
        TestGame.clearEngine();
        Choreographer.getInstance();
        ActivityController<?> game = TestGame.open(null);
        AdColonySDKSupport ads = adcolony(game.get());
        // The interstitial zone counts as rewarded and the ContinueGame zone does not; a zone id
        // never passed to the constructor is not available.
        assertTrue(ads.isRewardedVideoAdAvailable(AdColonySDKSupport.InterstitialAd_Type));
        assertFalse(ads.isRewardedVideoAdAvailable(AdColonySDKSupport.ContinueGameAd_Type));
        assertFalse(ads.isAdAvailable("other-zone"));
        AdColonyV4VCAd.setNextReward(true, 7);
        // Only the interstitial-zone show is checked below; the test asserts nothing about what
        // the ContinueGame show logs.
        ads.showRewardedAd(AdColonySDKSupport.ContinueGameAd_Type);
        ads.showRewardedAd(AdColonySDKSupport.InterstitialAd_Type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestGame.engineGot("nativeAdColonyDidCompleteRewardedVideo(7, 0)"));
        // Pausing and resuming after ads were shown must not throw, and a back press is then
        // expected to finish the activity.
        game.pause().resume();
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
    }
}
