// Stand-in for Google Mobile Ads: a request for one ad; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
