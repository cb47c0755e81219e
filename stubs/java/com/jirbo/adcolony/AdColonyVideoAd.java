// Stand-in for the AdColony SDK: an interstitial video ad of one zone.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
    public AdColonyVideoAd(String zone_id)
    {
        super(zone_id);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener)
    {
        m_listener = listener;
        return this;
    }
}
