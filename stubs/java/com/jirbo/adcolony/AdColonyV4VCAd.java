// Stand-in for the AdColony SDK: a rewarded (V4VC) video ad; playing it hands each V4VC listener a reward.
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd
{
    private static AdColonyV4VCReward s_next_reward = null;

    /**
     * For tests and tries: the reward of the next rewarded video. Without it a video rewards a
     * success of 1.
     */
    public static void setNextReward(boolean success, int amount)
    {
        s_next_reward = new AdColonyV4VCReward(success, amount);
    }

    public AdColonyV4VCAd(String zone_id)
    {
        super(zone_id);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener)
    {
        m_listener = listener;
        return this;
    }

    @Override
    void onPlayed()
    {
        AdColonyV4VCReward reward = s_next_reward != null ? s_next_reward : new AdColonyV4VCReward(true, 1);
        s_next_reward = null;
        // A copy, since a listener may remove itself when it gets its reward.
        for (AdColonyV4VCListener listener : new ArrayList<>(AdColony.s_v4vc_listeners))
            listener.onAdColonyV4VCReward(reward);
    }
}
