/*
 * Checks the page-load measurement in PageSpeedChecker. load() opens the URL in a WebView. The
 * test acts as the WebView client: it reports a sub-resource and the end of the page, and that
 * makes the checker inject a JavaScript measurement. The script's result arrives through the
 * registered JavaScript bridge. The checker then adds its own fully-loaded figure and sends the
 * result as a local broadcast, with the collected resource URLs when getURLs is set.
 */
package app.network.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageSpeedCheckerTest {

    @Test
    public void loadsThePageMeasuresItAndBroadcastsTheResultLocally() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> results = new ArrayList<>();
        // Listens only for the "Probe.PAGELOAD" action sent through LocalBroadcastManager, not for
        // system-wide broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("Probe.PAGELOAD"));
        String url = LocalServer.start().baseUrl() + "/probe/echo";
        PageSpeedChecker checker = new PageSpeedChecker();

        // With getURLs set, the checker records each resource the page loads.
        checker.load(context, new Intent().putExtra("url", url).putExtra("getURLs", true));
        // The WebView is only loaded once the main looper runs.
        ShadowLooper.idleMainLooper();
        ShadowWebView web = Shadows.shadowOf(checker.webView);
        assertEquals(url, web.getLastLoadedUrl());
        // Reported by hand as a resource the page loaded; it must show up in the urls extra.
        web.getWebViewClient().onLoadResource(checker.webView, url + "/style.css");
        web.getWebViewClient().onPageFinished(checker.webView, url);
        // The page end is answered by loading an inline script through a javascript: URL.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:(function() {"));

        ((PageSpeedChecker.ResultBridge) web.getJavascriptInterface("SPEEDCHECKEROBJECT")).SetResult("|TTFB=42");
        ShadowLooper.idleMainLooper();

        // The script's text is kept as given, and the checker adds "|fullyLoaded=" after it.
        assertTrue(results.get(0).getStringExtra("result").startsWith("|TTFB=42|fullyLoaded="));
        // Each collected URL is sent after a "|urls=" prefix.
        assertEquals("|urls=" + url + "/style.css", results.get(0).getStringExtra("urls"));
    }
}
