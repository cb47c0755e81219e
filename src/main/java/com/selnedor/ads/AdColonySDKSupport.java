/*
 * Connects the AdColony SDK to the game's native code. The constructor configures the SDK with one
 * app id and four zone ids, registers for availability changes, and hands the same ids to native
 * code. The show methods post to the UI thread, build an ad for the chosen zone and show it. The
 * SDK's callbacks then post native result calls onto the GL thread. Availability checks query the
 * SDK's status for a zone, while pause, resume and backPressed forward activity lifecycle events
 * to the SDK.
 */
package com.selnedor.ads;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.selnedor.game.shared.GameActivityBase;

/**
 * Bridges the AdColony SDK to native code. The availability and started callbacks below are left
 * empty. An interstitial's end reaches native code through onAdColonyAdAttemptFinished, and rewards
 * reach it only through RewardedVideoListener.
 */
public class AdColonySDKSupport
		implements AdColonyAdAvailabilityListener,
		AdColonyAdListener
{
	/**
	 * Placement codes passed in by callers; getZoneIndex turns them into positions in ZONE_IDs.
	 */
	public static final int InterstitialAd_Type = 0;
	public static final int RewardedAd_Type = 1;
	public static final int DoubleCoinsAd_Type = 2;
	public static final int ContinueGameAd_Type = 3;

	private static final String TAG = AdColonySDKSupport.class.getName();

	private final GameActivityBase m_game_activity;

	public static final String R_APP_ID = "app_adcolony_app_id";
	public static final String R_INTERSTITIAL_ZONE_ID = "app_adcolony_interstitial_zone_id";
	public static final String R_REWARDED_ZONE_ID = "app_adcolony_rewarded_zone_id";
	public static final String R_DOUBLE_COINS_ZONE_ID = "app_adcolony_double_coins_zone_id";
	public static final String R_CONTINUE_GAME_ZONE_ID = "app_adcolony_continue_game_zone_id";

	/**
	 * Zone ids in a fixed order: interstitial, rewarded, double coins, continue game. The same
	 * array goes to the SDK and to native code.
	 */
	private final String[] ZONE_IDs;

	public static final String RESOURCE_TYPE = "string";

	private final String APP_ID;
	/**
	 * One reward listener for each placement code 0 to 2, looked up by placement code in
	 * showRewardedAd so each reward reports its placement.
	 */
	private final RewardedVideoListener[] m_rewarded_video_listeners = new RewardedVideoListener[] {
			new RewardedVideoListener(InterstitialAd_Type),
			new RewardedVideoListener(RewardedAd_Type),
			new RewardedVideoListener(DoubleCoinsAd_Type)};

	public native void nativeAdColonyDidCompleteRewardedVideo(final int count, final int placement);
	public native void nativeAdColonyFailedRewardedVideo();
	public native void nativeAdColonyDidCompleteInterstitialVideo();
	public native void nativeAdColonyFailedInterstitialVideo();
	public native void nativeSetAdColony(String adColonyAppId, String... allAdColonyZoneId);

	// Maps a rewarded placement to its index in ZONE_IDs (index 0 is the interstitial zone)
	private int getZoneIndex(int rewarded_placement)
	{
		// For example, DoubleCoinsAd_Type (2) yields 3, the double-coins zone, while
		// ContinueGameAd_Type (3) or any other value yields -1.
		switch (rewarded_placement)
		{
			case InterstitialAd_Type:
				return 1;
			case RewardedAd_Type:
				return 2;
			case DoubleCoinsAd_Type:
				return 3;
			default:
				return -1;
		}
	}

	public AdColonySDKSupport(GameActivityBase game_activity,
						   String app_id,
						   String interstitial_zone_id,
						   String rewarded_zone_id,
						   String double_coin_zone_id,
						   String continue_game_zone_id
						   )
	{
		m_game_activity = game_activity;
		APP_ID = app_id;
		ZONE_IDs = new String[]{
				interstitial_zone_id,
				rewarded_zone_id,
				double_coin_zone_id,
				continue_game_zone_id
		};

		// Must run before the availability listener is added and before any zone status query or
		// ad show.
		AdColony.configure( m_game_activity, "version:1.0,store:google", APP_ID, ZONE_IDs );

		// Add listeners for Ad availability changes
		// called whenever an ad becomes available or unavailable
		//
		AdColony.addAdAvailabilityListener( this );

		//Init C++ stuff
		nativeSetAdColony(APP_ID, ZONE_IDs);
	}

	public void pause()
	{
		AdColony.pause();
	}

	public void resume()
	{
		AdColony.resume( m_game_activity );
	}

	public void backPressed()
	{
		AdColony.onBackPressed();
	}

	@Override
	public void onAdColonyAdAvailabilityChange( boolean available, String zone_id )
	{

	}

	@Override
	public void onAdColonyAdAttemptFinished( AdColonyAd ad )
	{
		// showRewardedAd also registers this object on rewarded ads, so their attempt-finished
		// calls end here without reaching the interstitial natives.
		if ( ad instanceof AdColonyV4VCAd )
			return;
		// Read on the callback thread and captured, so the GL-thread runnable uses the value from
		// this moment.
		final boolean shown = ad.shown();
		m_game_activity.runOnGlThreadUICritical(new Runnable() {
			@Override
			public void run() {
				if ( shown )
					nativeAdColonyDidCompleteInterstitialVideo();
				else
					nativeAdColonyFailedInterstitialVideo();
			}});
	}

	@Override
	public void onAdColonyAdStarted( AdColonyAd ad )
	{

	}

	public boolean isAdAvailable(String zone_id)
	{
		// Any status other than exactly "active" counts as unavailable.
		return AdColony.statusForZone( zone_id ).equals( "active" );
	}

	public boolean isInterstitialVideoAdAvailable()
	{
		return isAdAvailable(ZONE_IDs[0]);
	}

	public boolean isRewardedVideoAdAvailable(final int rewarded_placement)
	{
		final int zone_idx = getZoneIndex(rewarded_placement);
		// A -1 from getZoneIndex fails this test, so the method logs and returns false.
		if(zone_idx >= 0 && zone_idx < ZONE_IDs.length)
		{
			return isAdAvailable(ZONE_IDs[zone_idx]);
		}
		else
		{
			Log.e(TAG, "Wrong zone: Can't check status");
		}
		return false;
	}

	private class RewardedVideoListener implements AdColonyV4VCListener
	{
		private final int m_placement;

		public RewardedVideoListener(final int placement)
		{
			m_placement = placement;
		}

		@Override
		public void onAdColonyV4VCReward( final AdColonyV4VCReward reward )
		{
			// A successful reward is posted with a delay of 1000, as passed to
			// runOnGlThreadDelayed, while a failure is posted at once through the UI-critical
			// path.
			if ( reward.success() )
			{
				final int count = reward.amount();
				m_game_activity.runOnGlThreadDelayed(new Runnable() {
					@Override
					public void run() {
						nativeAdColonyDidCompleteRewardedVideo(count, m_placement);
					}}, 1000);
			}
			else
			{
				m_game_activity.runOnGlThreadUICritical(new Runnable() {
					@Override
					public void run() {
						nativeAdColonyFailedRewardedVideo();
					}});
			}
			// The listener unregisters after one reward callback, so showRewardedAd adds it again
			// before every rewarded show.
			AdColony.removeV4VCListener(this);
		}
	}

	public void showInterstitialAd()
	{
		// The ad is built and shown on the UI thread; a null interstitial zone id shows nothing
		// and produces no callback.
		m_game_activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				//Show an interstitial
				if(ZONE_IDs[0] != null)
				{
					final AdColonyVideoAd ad = new AdColonyVideoAd(ZONE_IDs[0]).withListener(AdColonySDKSupport.this);
					ad.show();
				}
			}
		});
	}

	public void showRewardedAd(final int rewarded_placement)
	{
		m_game_activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				//Show a rewarded video
				final int zone_idx = getZoneIndex(rewarded_placement);
				if(zone_idx >= 0 && zone_idx < ZONE_IDs.length)
				{
					// Indexed by placement, not zone index: placement 1 uses listener 1 but zone
					// 2. It is registered before show so the reward callback can reach it.
					AdColony.addV4VCListener(m_rewarded_video_listeners[rewarded_placement]);
					final AdColonyV4VCAd ad = new AdColonyV4VCAd(ZONE_IDs[zone_idx]).withListener(AdColonySDKSupport.this);
					ad.show();
				}
				else
				{
					Log.e(TAG, "Wrong zone: Can't show rewarded video");
				}
			}
		});
	}
}
