// Stand-in for Google Mobile Ads: the ad events, all empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int error_code)
    {
    }

    public void onAdLeftApplication()
    {
    }

    public void onAdLoaded()
    {
    }

    public void onAdOpened()
    {
    }
}
