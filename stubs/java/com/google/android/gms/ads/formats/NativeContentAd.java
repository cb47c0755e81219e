// Stand-in for Google Mobile Ads: a native content ad, made by whoever hands it to the stand-in network.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd
{
    private final NativeAd.Image m_logo;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence call_to_action,
                           NativeAd.Image logo, List<NativeAd.Image> images)
    {
        super(headline, body, call_to_action, images);
        m_logo = logo;
    }

    public NativeAd.Image getLogo()
    {
        return m_logo;
    }

    public interface OnContentAdLoadedListener
    {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
