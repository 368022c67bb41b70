/*
 * Covers LinkActivity's web view and exit ad. The stored link is the first page loaded. The web
 * view client opens app screens for links carrying a class name in double braces and sends other
 * links to an ACTION_VIEW intent. On back, a TapsellPlus video loaded under its own zone is
 * offered through an exit dialog, and accepting the dialog shows it.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import ads.core.MediationTestRig;

import ir.tapsell.plus.TapsellPlus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.weather.WeatherPrefs;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheStoredLinkAndOpensAppScreensInsideAndOtherLinksOutside() {
        // The stored web link is the URL the screen must load first.
        new WeatherPrefs().setWebLink(app, "https://example.org/news");
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertEquals("https://example.org/news", shadowOf(activity.mainWebView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.mainWebView).getWebViewClient();

        // The to parameter is the percent-encoded form of the RouteActivity class name in double
        // braces, so the client must start that activity inside the app.
        client.shouldOverrideUrlLoading(activity.mainWebView, "https://example.org/go?to=%7B%7Bcom.app.weatherclock.RouteActivity%7D%7D");
        Intent inside = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), inside.getComponent().getClassName());

        client.shouldOverrideUrlLoading(activity.mainWebView, "https://example.org/story");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        // Any other link goes to an ACTION_VIEW intent carrying the same URL.
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/story", outside.getDataString());
    }

    @Test
    public void backOffersTheTapsellPlusVideoLoadedUnderItsOwnZoneAndShowsIt() throws Exception {
        // The rig holds static mediation state, so it is reset before this test primes its own
        // waterfall.
        MediationTestRig.reset();
        // These keys turn on the ending ad, TapsellPlus, its video ending for this screen and the
        // exit dialog, and set the zone id that the waterfall is primed with.
        new WeatherPrefs().putSettings(app, new JSONObject().put("v2_endingad11", 1).put("v2_tapsell_plus_activation", 1)
                .put("v2_video_ending_tapsell_plus_11", 1).put("ending_video_tapsell_plus_11", "video-tapsell-only")
                .put("v2_videoending_dialog", 1));
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class).setup().get();
        TapsellPlus.initialize(link, "weather-app");
        MediationTestRig.primeWaterfall("weather-app", "video-tapsell-only");
        // Advancing the rig's clock by 2000 lets the primed video load until plusVideoReady turns
        // true.
        MediationTestRig.advance(2000);
        MediationTestRig.await(() -> link.plusVideoReady);
        link.onBackPressed();
        // With a ready video, back opens the exit dialog and does not finish the screen.
        assertFalse(link.isFinishing());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The ad is shown after a short rig delay, so the clock is advanced before the latest
        // dialog is read.
        MediationTestRig.advance(100);
        Dialog ad = ShadowDialog.getLatestDialog();
        // The newest dialog must be a new one, the ad, and it must be showing.
        assertTrue(ad != exit && ad.isShowing());
    }
}
