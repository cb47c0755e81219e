/*
 * Drives the game's paper web view through its show, load, script and hide calls, reading
 * Robolectric's WebView shadow after idling the main looper. The second test calls the installed
 * WebViewClient directly and reads the engine log.
 */
package com.selnedor.game.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selnedor.game.util.TestHelp.idle;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnedor.TestGame;
import com.selnedor.railmaze.RailMazeGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaperWebViewTest
{
    @Test
    public void showLoadRunHide()
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        ShadowWebView web = shadowOf(game.m_paperWebView);
        assertFalse(game.isPaperWebViewShown());
        game.showPaperWebView("https://localhost/news");
        // The calls take effect on the main looper, so nothing is visible until it idles.
        idle();
        assertEquals("https://localhost/news", web.getLastLoadedUrl());
        assertTrue(game.isPaperWebViewShown());

        game.loadInsidePaperWebView("<b>hi</b>", "https://localhost/");
        game.runJavascriptInPaperWebView("update(1)");
        game.openURLInPaperWebView("/sdcard/page.html", true);
        idle();
        assertEquals("<b>hi</b>", web.getLastLoadDataWithBaseURL().data);
        assertEquals("https://localhost/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("update(1)", web.getLastEvaluatedJavascript());
        assertEquals("file:///sdcard/page.html", web.getLastLoadedUrl());

        game.hidePaperWebView();
        idle();
        assertFalse(game.isPaperWebViewShown());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void clientReportsEachUrlAndConsumesAppActionAndFileUrls() throws Exception
    {
        WebView view = TestGame.open(null).get().m_paperWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        TestGame.clearEngine();
        // appaction and file URLs are consumed (true), an https URL is left to the WebView
        // (false), yet all three are reported to the engine.
        assertTrue(client.shouldOverrideUrlLoading(view, "appaction://buy/coins?n=5"));
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///sdcard/help.html"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://localhost/more?p=2"));
        // Request URLs reach the engine split into scheme, host, path and query; file URLs go
        // whole to nativeProcessLocalURL.
        assertTrue(TestGame.engineGot("nativeProcessURLRequest(appaction, buy, /coins, n=5)"));
        assertTrue(TestGame.engineGot("nativeProcessLocalURL(file:///sdcard/help.html)"));
        assertTrue(TestGame.engineGot("nativeProcessURLRequest(https, localhost, /more, p=2)"));
    }
}
