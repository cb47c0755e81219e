// Stand-in for Google Mobile Ads: a native app-install ad, made by whoever hands it to the stand-in network.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd
{
    private final CharSequence m_headline;
    private final CharSequence m_body;
    private final CharSequence m_call_to_action;
    private final CharSequence m_price;
    private final Double m_star_rating;
    private final NativeAd.Image m_icon;
    private final List<NativeAd.Image> m_images;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence call_to_action,
                              CharSequence price, Double star_rating, NativeAd.Image icon, List<NativeAd.Image> images)
    {
        m_headline = headline;
        m_body = body;
        m_call_to_action = call_to_action;
        m_price = price;
        m_star_rating = star_rating;
        m_icon = icon;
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

    public CharSequence getPrice()
    {
        return m_price;
    }

    public Double getStarRating()
    {
        return m_star_rating;
    }

    public NativeAd.Image getIcon()
    {
        return m_icon;
    }

    public List<NativeAd.Image> getImages()
    {
        return m_images;
    }

    public interface OnAppInstallAdLoadedListener
    {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
