// Stand-in for Google Mobile Ads: loads native ads; serves the one ad handed to it beforehand, else no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader
{
    private static final int ERROR_CODE_NO_FILL = 3;

    private static NativeAd s_next_ad = null;

    private final NativeAppInstallAd.OnAppInstallAdLoadedListener m_app_install_listener;
    private final NativeContentAd.OnContentAdLoadedListener m_content_listener;
    private final AdListener m_ad_listener;

    /**
     * For tests and tries: the ad that the next loadAd of any loader serves.
     */
    public static synchronized void setNextAd(NativeAd ad)
    {
        s_next_ad = ad;
    }

    private static synchronized NativeAd takeNextAd()
    {
        NativeAd ad = s_next_ad;
        s_next_ad = null;
        return ad;
    }

    private AdLoader(Builder builder)
    {
        m_app_install_listener = builder.m_app_install_listener;
        m_content_listener = builder.m_content_listener;
        m_ad_listener = builder.m_ad_listener;
    }

    /**
     * The handed ad goes to the listener of its kind; without one, or without an ad, the load fails.
     */
    public void loadAd(AdRequest request)
    {
        NativeAd ad = takeNextAd();
        if (ad instanceof NativeAppInstallAd && m_app_install_listener != null)
            m_app_install_listener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
        else if (ad instanceof NativeContentAd && m_content_listener != null)
            m_content_listener.onContentAdLoaded((NativeContentAd) ad);
        else if (m_ad_listener != null)
            m_ad_listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public static class Builder
    {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener m_app_install_listener = null;
        private NativeContentAd.OnContentAdLoadedListener m_content_listener = null;
        private AdListener m_ad_listener = null;

        public Builder(Context context, String ad_unit_id)
        {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener)
        {
            m_app_install_listener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener)
        {
            m_content_listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener)
        {
            m_ad_listener = listener;
            return this;
        }

        /**
         * The stand-in serves its ads as they were handed to it, so the options are not kept.
         */
        public Builder withNativeAdOptions(NativeAdOptions options)
        {
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(this);
        }
    }
}
