/*
 * Robolectric tests of RouteActivity. The test picks an origin and a destination from
 * autocomplete, requests a route, reads its summary and steps, and checks the error toasts. It
 * also checks that a request to a silent socket times out and frees the button, and that the
 * suggestion filter publishes results only on the UI half. The pick and route helpers drive the
 * fields and the route button, and the test reuses NatCityActivityTest's waitFor, filtering and
 * publishing.
 */
package com.app.weatherclock;

import static com.app.weatherclock.NatCityActivityTest.filtering;
import static com.app.weatherclock.NatCityActivityTest.publishing;
import static com.app.weatherclock.NatCityActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import app.weather.RouteStep;
import app.weather.WeatherPrefs;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String base = LocalServer.start().baseUrl();

    /**
     * Types the text, then waits until the adapter offers exactly one row equal to the expected
     * text and chooses it. It sleeps 300 ms of real time so the pick's background work can finish,
     * then runs the main looper to deliver its result.
     */
    private void pick(RouteActivity activity, int field, String typed, String offered) throws Exception {
        AutoCompleteTextView text = activity.findViewById(field);
        text.setText(typed);
        waitFor(() -> text.getAdapter().getCount() == 1 && offered.equals(text.getAdapter().getItem(0)));
        text.getOnItemClickListener().onItemClick(null, text, 0, 0);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    private void route(RouteActivity activity, String url) {
        // The route URL is read from preferences when the button is clicked, so each call can
        // point at a different endpoint. Clearing toasts first means later waits see only toasts
        // raised by this click.
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit().putString("route_link_url", url).commit();
        ShadowToast.reset();
        activity.routeButtonLayout.performClick();
    }

    @Test
    public void routeBetweenTwoPickedPlacesListsItsSummaryAndStepsAndErrorsShowTheirMessage() throws Exception {
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putInt("natcity_autocomplete_google_or_havashenas", 1)
                .putString("natcity_autocomplete_url", base + "/places/geocode?").commit();
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class,
                new Intent(app, RouteActivity.class).putExtra("isFromActivity", true)).setup().get();
        pick(activity, R.id.edittext_origin, "tehran", "تهران، ایران");
        pick(activity, R.id.edittext_destination, "isfahan", "اصفهان، ایران");
        // The origin is stored as "latitude,longitude" from the chosen place, here 35.6892,51.389.
        assertEquals("35.6892,51.389", activity.originLatLng);

        route(activity, base + "/places/route");
        waitFor(() -> activity.routeList.getAdapter() != null);
        // The summary shows kilometres, then hours and minutes in brackets.
        assertTrue(activity.routeSummaryText.getText().toString().matches("\\d+ کیلومتر\\(\\d+ ساعت و \\d+ دقیقه\\)"));
        int steps = activity.routeList.getAdapter().getCount();
        assertTrue(steps >= 4);
        // The last step is the destination, and its end latitude is kept as the string "32.6539".
        RouteStep last = (RouteStep) activity.routeList.getAdapter().getItem(steps - 1);
        assertEquals("اصفهان", last.title);
        assertEquals("32.6539", last.endLat);

        // An endpoint with no handler brings up the generic error toast.
        route(activity, base + "/nothing");
        waitFor(() -> "مشکلی پیش آمده است".equals(ShadowToast.getTextOfLatestToast()));
        // Making the destination equal to the origin must bring up the distinct same-place toast
        // instead of a route.
        activity.destLatLng = activity.originLatLng;
        route(activity, base + "/places/route");
        waitFor(() -> "مبدا و مقصد یکی هستند".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timedOutRouteRequestFreesTheRouteButton() throws Exception {
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        // A loopback socket with a backlog of 1 accepts the connection but never answers, so the
        // request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            activity.originLatLng = "35.6892,51.389";
            activity.destLatLng = "32.6539,51.666";
            route(activity, "http://127.0.0.1:" + silent.getLocalPort() + "/route");
            assertTrue(activity.routeLoading);

            // 41 seconds of looper time takes the request past its timeout, which must clear
            // routeLoading so a second click is accepted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
            assertFalse(activity.routeLoading);
            route(activity, "http://127.0.0.1:" + silent.getLocalPort() + "/route");
            assertTrue(activity.routeLoading);
        }
        // The second request ends once the server is gone, within this test rather than in the next one's set-up.
        waitFor(() -> !activity.routeLoading);
    }

    @Test
    public void suggestionsReachTheListOnlyWhenPublishedAndAnErrorAnswerEndsTheQuery() throws Exception {
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putInt("natcity_autocomplete_google_or_havashenas", 1)
                .putString("natcity_autocomplete_url", base + "/places/geocode?").commit();
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        AutoCompleteTextView origin = activity.findViewById(R.id.edittext_origin);
        Filter filter = ((Filterable) origin.getAdapter()).getFilter();

        // Same check as in NatCityActivityTest, done on the origin field's filter: filtering
        // leaves the adapter empty until the results are published.
        Object found = filtering(filter, "shir");
        assertEquals(0, origin.getAdapter().getCount());
        publishing(filter, "shir", found);
        assertEquals("شیراز، ایران", origin.getAdapter().getItem(0));

        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString("natcity_autocomplete_url", base + "/places/route?").commit();
        // An error answer from /places/route? ends the query with a count of 0.
        assertEquals(0, (int) ReflectionHelpers.getField(filtering(filter, "shir"), "count"));
    }
}
