// Stand-in for Google Mobile Ads: the view of a native app-install ad; it records no clicks, so asset views are not kept.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView
{
    public NativeAppInstallAdView(Context context)
    {
        super(context);
    }

    public void setIconView(View view)
    {
    }

    public void setHeadlineView(View view)
    {
    }

    public void setCallToActionView(View view)
    {
    }
}
