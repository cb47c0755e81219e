package com.selnedor.ads;

import android.view.View;

import com.selnedor.game.shared.GameActivityBase;

/**
 * Holds the provider's view of one native ad in the game activity.
 */
public abstract class NativeAdViewBridge
{
    protected final GameActivityBase m_game_activity;
    protected final View m_ad_view;

    public NativeAdViewBridge(GameActivityBase game_activity, View ad_view)
    {
        m_game_activity = game_activity;
        m_ad_view = ad_view;
    }

    /**
     * Releases the ad view before the ad is dropped.
     */
    public abstract void beforeDestroy();
}
