// Stand-in for Google Mobile Ads: a native app-install ad, made by whoever hands it to the stand-in network.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd
{
    private final CharSequence m_price;
    private final Double m_star_rating;
    private final NativeAd.Image m_icon;

    /**
     * Unlike the library's abstract class, which only its ad loader creates, any caller builds one
     * here.
     */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence call_to_action,
                              CharSequence price, Double star_rating, NativeAd.Image icon, List<NativeAd.Image> images)
    {
        super(headline, body, call_to_action, images);
        m_price = price;
        m_star_rating = star_rating;
        m_icon = icon;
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

    public interface OnAppInstallAdLoadedListener
    {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
