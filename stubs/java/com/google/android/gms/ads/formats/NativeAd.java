// Stand-in for Google Mobile Ads: the base of the native ad kinds, and their images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd
{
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
