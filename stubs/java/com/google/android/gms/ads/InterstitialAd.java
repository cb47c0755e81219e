// Stand-in for Google Mobile Ads: an interstitial that loads unless told to fail and, shown, opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private static final int ERROR_CODE_NO_FILL = 3;

    private static boolean s_next_load_fails = false;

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

    /**
     * For tests and tries: the next load of any interstitial finds no ad.
     */
    public static synchronized void setNextLoadFails()
    {
        s_next_load_fails = true;
    }

    public void loadAd(AdRequest request)
    {
        boolean fails;
        synchronized (InterstitialAd.class)
        {
            fails = s_next_load_fails;
            s_next_load_fails = false;
        }
        m_loaded = !fails;
        if (m_listener == null)
            return;
        if (fails)
            m_listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        else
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
