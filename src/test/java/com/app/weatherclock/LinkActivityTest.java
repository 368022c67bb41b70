package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.weather.WeatherPrefs;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheStoredLinkAndOpensAppScreensInsideAndOtherLinksOutside() {
        new WeatherPrefs().setWebLink(app, "https://example.org/news");
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertEquals("https://example.org/news", shadowOf(activity.mainWebView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.mainWebView).getWebViewClient();

        client.shouldOverrideUrlLoading(activity.mainWebView, "https://example.org/go?to=%7B%7Bcom.app.weatherclock.RouteActivity%7D%7D");
        Intent inside = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), inside.getComponent().getClassName());

        client.shouldOverrideUrlLoading(activity.mainWebView, "https://example.org/story");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/story", outside.getDataString());
    }
}
