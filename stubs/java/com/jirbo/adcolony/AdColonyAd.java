// Stand-in for the AdColony SDK: an ad of one zone; it plays if its zone is configured, and tells its listener it started, then finished.
package com.jirbo.adcolony;

public class AdColonyAd
{
    final String m_zone_id;
    AdColonyAdListener m_listener = null;
    private boolean m_shown = false;

    AdColonyAd(String zone_id)
    {
        m_zone_id = zone_id;
    }

    public void show()
    {
        m_shown = AdColony.statusForZone(m_zone_id).equals("active");
        if (m_shown)
        {
            if (m_listener != null)
                m_listener.onAdColonyAdStarted(this);
            onPlayed();
        }
        if (m_listener != null)
            m_listener.onAdColonyAdAttemptFinished(this);
    }

    public boolean shown()
    {
        return m_shown;
    }

    void onPlayed()
    {
    }
}
