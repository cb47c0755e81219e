// Stand-in for the AdColony SDK: an ad of one zone; playing it tells its listener it started, then finished.
package com.jirbo.adcolony;

public class AdColonyAd
{
    final String m_zone_id;
    AdColonyAdListener m_listener = null;

    AdColonyAd(String zone_id)
    {
        m_zone_id = zone_id;
    }

    public void show()
    {
        if (m_listener != null)
            m_listener.onAdColonyAdStarted(this);
        onPlayed();
        if (m_listener != null)
            m_listener.onAdColonyAdAttemptFinished(this);
    }

    void onPlayed()
    {
    }
}
