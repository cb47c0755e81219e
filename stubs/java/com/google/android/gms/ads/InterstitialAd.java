// Stand-in for Google Mobile Ads: an interstitial that always loads and, shown, opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener m_listener = null;
    private boolean m_loaded = false;

    public InterstitialAd(Context context)
    {
    }

    /**
     * The stand-in network fills every ad unit alike, so the id is not kept.
     */
    public void setAdUnitId(String ad_unit_id)
    {
    }

    public void setAdListener(AdListener listener)
    {
        m_listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        m_loaded = true;
        if (m_listener != null)
            m_listener.onAdLoaded();
    }

    public boolean isLoaded()
    {
        return m_loaded;
    }

    public void show()
    {
        if (!m_loaded)
            return;
        if (m_listener != null)
            m_listener.onAdOpened();
        m_loaded = false;
        if (m_listener != null)
            m_listener.onAdClosed();
    }
}
