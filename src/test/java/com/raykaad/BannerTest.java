/*
 * Tests the in-house Banner view under Robolectric, using the host activity and the polling helper
 * from RaykaAdManagerTest. Once attached, a banner fetches an ad, fills its web view and reports a
 * view to InhouseAdEndpoints. Taps arrive through the "Android" JavaScript bridge and the action
 * button. A reload that fails hides a banner that was already showing.
 */
package com.raykaad;

import static ads.video.RaykaAdManagerTest.host;
import static ads.video.RaykaAdManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import ads.video.Api;
import ads.video.JsBridge;

import localserver.InhouseAdEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void fetchesAndShowsItsAdReportsTheViewAndAClickOpensTheTarget() throws Exception {
        Activity activity = host();
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        // Loading happens off the main thread, so the test waits until the web view becomes
        // visible.
        waitFor(() -> banner.webView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.container.getVisibility());
        // The HTML loaded into the web view carries its image inline as base64 data.
        assertTrue(shadowOf(banner.webView).getLastLoadData().data.contains("base64,iVBOR"));
        String id = banner.adData.getString("id");
        // The view report holds the ad's id and its text.
        waitFor(() -> InhouseAdEndpoints.reports.contains("view banner " + id + " Activity"));

        // The ad has a "two" text: the first tap shows it on the action button, the next one opens the ad.
        ((JsBridge) shadowOf(banner.webView).getJavascriptInterface("Android")).click("1", "1");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.actionButton.getVisibility());
        assertEquals("Activity", banner.actionButton.getText().toString());
        // The first tap only reveals the button text and starts nothing.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        banner.actionButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(banner.adData.getString("link"), opened.getDataString());
        // Opening the target also hides the container.
        assertEquals(View.GONE, banner.container.getVisibility());
        waitFor(() -> InhouseAdEndpoints.reports.contains("click banner " + id + " Activity"));
    }

    @Test
    public void aShownBannerWhoseReloadFailsIsHidden() throws Exception {
        Activity activity = host();
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        waitFor(() -> banner.webView.getVisibility() == View.VISIBLE);
        // Points the ad host at an address the test expects to be unreachable, so the reload
        // fails.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Api.HOST_KEY, "http://127.0.0.1:1").commit();
        banner.load(activity);
        // After a failed reload, both the container and the web view are hidden.
        waitFor(() -> banner.container.getVisibility() == View.GONE && banner.webView.getVisibility() == View.GONE);
    }
}
