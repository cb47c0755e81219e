// Stand-in for Google Mobile Ads: options of a native ad request; the stand-in network does not read them.
package com.google.android.gms.ads.formats;

public class NativeAdOptions
{
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions()
    {
    }

    public static class Builder
    {
        public Builder setImageOrientation(int orientation)
        {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement)
        {
            return this;
        }

        public Builder setRequestMultipleImages(boolean multiple)
        {
            return this;
        }

        public NativeAdOptions build()
        {
            return new NativeAdOptions();
        }
    }
}
