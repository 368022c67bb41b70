/*
 * Robolectric tests of NatCityActivity's city search, run against a local HTTP server. Before each
 * test, the weather and place-lookup preference keys are pointed at that server. The tests then
 * cover typed-name autocomplete, reverse lookup of a GPS location, a missing location and a lookup
 * that is retried. RouteActivityTest also imports the static helpers waitFor, filtering and
 * publishing, so changes to them affect both classes. The activity does its network work on real
 * background threads, so the tests mix real sleeps with idling Robolectric's paused main looper
 * instead of only advancing virtual time.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.weather.CityRepository;
import app.weather.WeatherPrefs;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NatCityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only to check which city keys are saved and whether a forecast is stored for them; it
     * is never used to add data here.
     */
    private final CityRepository cities = new CityRepository();

    @Before
    public void pointAtLocalServer() {
        String base = LocalServer.start().baseUrl();
        // commit() writes synchronously, so the activity built later in each test reads these URLs
        // when it is created. Both lookups get option 1 and send their queries to the server's
        // /places/geocode endpoint.
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString(WeatherPrefs.SERVER_URL, base + "/weather")
                .putInt("natcity_autocomplete_google_or_havashenas", 1)
                .putString("natcity_autocomplete_url", base + "/places/geocode?")
                .putInt("natcity_gps_google_or_havashenas", 1)
                .putString("natcity_gps_havashenas_url", base + "/places/geocode?").commit();
    }

    /**
     * Polls for up to 20 seconds. Each round sleeps 50 ms of wall time so background threads can
     * progress, then advances the main looper 50 ms so callbacks they posted run. If the condition
     * already holds, no round runs and the looper is not advanced. The final assert fails the test
     * on timeout, e.g. a condition that first holds at 1.2 s ends after about 24 rounds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A test endpoint at path answering body, noting each request's (wall clock) time in times. */
    static String endpoint(String path, List<Long> times, String body) {
        LocalServer server = LocalServer.start();
        try {
            // Drops any handler an earlier call left at this path, because a second context on the
            // same path cannot be created. The first call finds none and lands in the catch.
            server.http().removeContext(path);
        } catch (IllegalArgumentException none) {
            // first use
        }
        server.http().createContext(path, exchange -> {
            // The arrival time is recorded before replying, so the gaps between entries measure
            // when requests arrived, not how long replies took.
            times.add(Instant.now().toEpochMilli());
            LocalServer.reply(exchange, 200, "application/json", body);
        });
        // Ends with "?" so the app can append its query parameters directly, matching the URLs
        // written in pointAtLocalServer.
        return server.baseUrl() + path + "?";
    }

    /** The filter's work thread half (performFiltering), run on a thread of its own; null if unfinished in 20 s. */
    static Object filtering(Filter filter, String text) throws Exception {
        // performFiltering is protected, so it is called by reflection. It runs on its own daemon
        // thread so that task.get can bound the wait at 20 seconds and a hung request cannot keep
        // the JVM alive.
        FutureTask<Object> task = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ClassParameter.from(CharSequence.class, text)));
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task.get(20, TimeUnit.SECONDS);
    }

    /** The filter's UI thread half. */
    static void publishing(Filter filter, String text, Object results) throws Exception {
        // FilterResults is named by its binary name through Class.forName because ClassParameter
        // needs the exact declared parameter type.
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, text),
                ClassParameter.from(Class.forName("android.widget.Filter$FilterResults"), results));
    }

    /** Grants the location permission and puts the device's last GPS fix at a point. */
    static void placeDevice(Application app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is enabled and given a last known location, with the current time
        // as its timestamp.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void typedNameOffersTheMatchAndChoosingItSavesTheCityAndFetchesItsForecast() throws Exception {
        NatCityActivity activity = Robolectric.buildActivity(NatCityActivity.class).setup().get();
        AutoCompleteTextView search = activity.findViewById(R.id.searchvalue);
        // An empty query returns no suggestions before any text is typed.
        assertTrue(activity.fetchSuggestions("").isEmpty());

        search.setText("shir");
        // setText starts the adapter's filtering; the test waits until exactly one match has been
        // published.
        waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("شیراز، ایران", search.getAdapter().getItem(0));
        // Calls the listener directly, as if row 0 were chosen; the parent argument is null
        // because nothing here reads it.
        search.getOnItemClickListener().onItemClick(null, search, 0, 0);
        // The saved key joins the match's latitude and longitude with "and".
        String key = "29.5918and52.5837";
        assertTrue(cities.isCitySaved(activity, key));
        // After saving, the activity fetches the forecast and then finishes, so the stored
        // forecast is checked only after isFinishing turns true.
        waitFor(activity::isFinishing);
        assertNotNull(cities.getForecast(activity, key));

        // A second activity picks the same city. Because that key is already saved, it must show a
        // toast and stay open instead of saving again.
        NatCityActivity again = Robolectric.buildActivity(NatCityActivity.class).setup().get();
        again.fetchSuggestions("Shiraz");
        AutoCompleteTextView search2 = again.findViewById(R.id.searchvalue);
        search2.getOnItemClickListener().onItemClick(null, search2, 0, 0);
        // Runs the main looper so the toast posted by the click is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("شهر مورد نظر قبلا انتخاب شده است", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void gpsFixIsReverseGeocodedIntoRowsAndARowIsChosenLikeASearch() throws Exception {
        // The device sits at 35.80, 51.00, and the server answers with two places in the order
        // asserted below.
        placeDevice(app, 35.80, 51.00);
        NatCityActivity activity = Robolectric.buildActivity(NatCityActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.placesList);

        activity.gpsButton.performClick();
        // Advances looper time two seconds so delayed callbacks scheduled by the click fire before
        // polling for the list adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows.getAdapter() != null);
        ListAdapter places = rows.getAdapter();
        assertEquals("کرج، ایران", ((app.weather.PlaceResult) places.getItem(0)).getAddress());
        assertEquals("تهران، ایران", ((app.weather.PlaceResult) places.getItem(1)).getAddress());

        places.getView(1, null, rows).performClick();
        // The key comes from the chosen row's own coordinates (35.6892, 51.389), not from the
        // device location of 35.80, 51.00.
        assertTrue(cities.isCitySaved(activity, "35.6892and51.389"));
        waitFor(activity::isFinishing);
        assertNotNull(cities.getForecast(activity, "35.6892and51.389"));
    }

    @Test
    public void nullLocationBringsTheGpsButtonBack() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS and passive are disabled and no last known location is set, so only the network
        // provider is on and it never delivers a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        NatCityActivity activity = Robolectric.buildActivity(NatCityActivity.class).setup().get();

        activity.gpsButton.performClick();
        // Advances 32 seconds of looper time so the timed callbacks from the click fire without
        // real waiting. The toast text and the visible button are then checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("مشکلی پیش آمده است. لطفا از روشن بودن جی پی اس"));
        assertEquals(View.VISIBLE, activity.gpsButton.getVisibility());
    }

    @Test
    public void suggestionsReachTheListOnlyWhenPublishedAndAnErrorAnswerEndsTheQuery() throws Exception {
        NatCityActivity activity = Robolectric.buildActivity(NatCityActivity.class).setup().get();
        AutoCompleteTextView search = activity.findViewById(R.id.searchvalue);
        Filter filter = ((Filterable) search.getAdapter()).getFilter();
        assertEquals(0, search.getAdapter().getCount());

        Object found = filtering(filter, "shir");
        // performFiltering alone does not change the adapter: the count stays 0 until
        // publishResults runs.
        assertEquals(0, search.getAdapter().getCount());
        publishing(filter, "shir", found);
        assertEquals("شیراز، ایران", search.getAdapter().getItem(0));

        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString("natcity_autocomplete_url", LocalServer.start().baseUrl() + "/places/route?").commit();
        assertEquals(0, (int) ReflectionHelpers.getField(filtering(filter, "shir"), "count"));
    }

    @Test
    public void lookupAnsweredWithAnErrorAsksAgainASecondLater() throws Exception {
        // Synchronized because the server's handler thread appends while the test thread reads
        // size and entries.
        List<Long> times = Collections.synchronizedList(new ArrayList<>());
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit().putString("natcity_gps_havashenas_url",
                endpoint("/test/natcity-gps", times, "{\"error_message\":\"busy\",\"results\":[]}")).commit();
        NatCityActivity activity = Robolectric.buildActivity(NatCityActivity.class).setup().get();
        activity.latitude = "35.8";
        activity.longitude = "51.0";
        // Coordinates are set on the fields directly instead of coming from a device location, and
        // the task is registered as the activity's current lookup before it runs.
        NatCityActivity.LocationLookupTask task = activity.new LocationLookupTask();
        activity.locationTask = task;

        // doInBackground runs directly on a plain thread, so the retry loop works in real time
        // without an executor or the main looper.
        Thread lookup = new Thread(task::doInBackground);
        lookup.setDaemon(true);
        lookup.start();
        // Waits up to 20 seconds of wall time for the second request; if it never comes,
        // times.get(1) below throws.
        for (long end = Instant.now().toEpochMilli() + 20000; times.size() < 2 && Instant.now().toEpochMilli() < end; ) {
            Thread.sleep(50);
        }
        task.cancel(true);
        // The retry comes at least a second later, with 100 ms of timer slack: requests at 1000 ms
        // and 2005 ms give a gap of 1005 and pass.
        assertTrue(times.get(1) - times.get(0) >= 900);
    }
}
