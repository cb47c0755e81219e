// Stand-in for Google Mobile Ads: the base of the native ad kinds (the assets they share), and their images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd
{
    private final CharSequence m_headline;
    private final CharSequence m_body;
    private final CharSequence m_call_to_action;
    private final List<NativeAd.Image> m_images;

    NativeAd(CharSequence headline, CharSequence body, CharSequence call_to_action, List<NativeAd.Image> images)
    {
        m_headline = headline;
        m_body = body;
        m_call_to_action = call_to_action;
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

    public List<NativeAd.Image> getImages()
    {
        return m_images;
    }

    /**
     * Image is a concrete class built from a drawable here, whereas in Google Mobile Ads
     * NativeAd.Image is abstract.
     */
    public static class Image
    {
        private final Drawable m_drawable;

        public Image(Drawable drawable)
        {
            m_drawable = drawable;
        }

        public Drawable getDrawable()
        {
            return m_drawable;
        }
    }
}
