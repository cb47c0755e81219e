// Stand-in for Google Mobile Ads: a native content ad, made by whoever hands it to the stand-in network.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd
{
    private final CharSequence m_headline;
    private final CharSequence m_body;
    private final CharSequence m_call_to_action;
    private final NativeAd.Image m_logo;
    private final List<NativeAd.Image> m_images;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence call_to_action,
                           NativeAd.Image logo, List<NativeAd.Image> images)
    {
        m_headline = headline;
        m_body = body;
        m_call_to_action = call_to_action;
        m_logo = logo;
        m_images = images;
    }

    public CharSequence getHeadline()
    {
        return m_headline;
    }

    public CharSequence getBody()
    {
        return m_body;
    }

    public CharSequence getCallToAction()
    {
        return m_call_to_action;
    }

    public NativeAd.Image getLogo()
    {
        return m_logo;
    }

    public List<NativeAd.Image> getImages()
    {
        return m_images;
    }

    public interface OnContentAdLoadedListener
    {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
