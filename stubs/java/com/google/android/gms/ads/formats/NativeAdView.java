// Stand-in for Google Mobile Ads: the view that shows one native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout
{
    private NativeAd m_native_ad = null;

    public NativeAdView(Context context)
    {
        super(context);
    }

    public void setNativeAd(NativeAd ad)
    {
        m_native_ad = ad;
    }

    public void destroy()
    {
        m_native_ad = null;
    }
}
