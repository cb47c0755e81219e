// Stand-in for the AdColony SDK: told the reward of a finished rewarded (V4VC) video.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener
{
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
