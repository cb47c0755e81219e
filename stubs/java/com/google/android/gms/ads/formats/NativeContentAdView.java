// Stand-in for Google Mobile Ads: the view of a native content ad; it records no clicks, so asset views are not kept.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView
{
    public NativeContentAdView(Context context)
    {
        super(context);
    }

    public void setLogoView(View view)
    {
    }

    public void setImageView(View view)
    {
    }

    public void setHeadlineView(View view)
    {
    }

    public void setCallToActionView(View view)
    {
    }
}
