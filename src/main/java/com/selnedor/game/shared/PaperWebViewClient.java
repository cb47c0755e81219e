/*
 * Intercepts URL loads in the overlay WebView. Every URL is first sent to native on the GL
 * surface, split into scheme, host, encoded path and encoded query, whatever happens next. The
 * appaction scheme and file URLs are then consumed here, and anything else is left to the base
 * client.
 */
package com.selnedor.game.shared;

import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

public class PaperWebViewClient extends BaseWebViewClient
{
    public PaperWebViewClient(GameActivityBase _activity)
    {
        super(_activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView _webView, String _url)
    {
        boolean result = false;
        Uri uri = Uri.parse(_url);

        final String host = uri.getHost();
        final String scheme = uri.getScheme();
        final String path = uri.getEncodedPath();
        final String query = uri.getEncodedQuery();
        Log.i("PaperWebViewClient", "scheme: " + scheme + " host: " + host + " path: " + path + " query: " + query);

        // This is posted for every URL, including ones the base client later lets the WebView
        // load.
        m_activity.runOnGlSurface(new Runnable()
        {
            public void run()
            {
                nativeProcessURLRequest(scheme, host, path, query);
            }
        });

        if (scheme.compareTo("appaction") == 0)
        {
           result = true;
        }

        if (!result)
        {
            // assume url for a local file
            if (URLUtil.isFileUrl(_url))
            {
                // Unlike the request call above, this call runs directly on the WebView callback
                // thread, and returning true stops the WebView loading the file itself.
                nativeProcessLocalURL(_url);
                result = true;
            }
            else
            {
                result = super.shouldOverrideUrlLoading(_webView, _url);
            }
        }

        return result;
    }

    public native void nativeProcessURLRequest(String scheme, String host, String path, String query);
    public native void nativeProcessLocalURL(String full_url);
}
