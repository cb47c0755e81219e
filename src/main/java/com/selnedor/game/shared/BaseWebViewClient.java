package com.selnedor.game.shared;

import android.webkit.WebViewClient;

/**
 * Web view client that knows the game activity it works for.
 */
public class BaseWebViewClient extends WebViewClient
{
    protected final GameActivityBase m_activity;

    public BaseWebViewClient(GameActivityBase _activity)
    {
        m_activity = _activity;
    }
}
