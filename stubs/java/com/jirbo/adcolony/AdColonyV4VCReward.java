// Stand-in for the AdColony SDK: the reward of a rewarded (V4VC) video.
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
    private final boolean m_success;
    private final int m_amount;

    AdColonyV4VCReward(boolean success, int amount)
    {
        m_success = success;
        m_amount = amount;
    }

    public boolean success()
    {
        return m_success;
    }

    public int amount()
    {
        return m_amount;
    }
}
