/*
 * Checks where HelloActivity sends each kind of launch. installedWithCity builds the installed
 * state: city database, first run done, one saved and selected city, a last update time and a
 * server URL on a local HTTP server. A fresh update time routes to MainActivity at once. An update
 * time of 1 triggers a download first, and when it fails MainActivity still opens. awaitNextScreen
 * polls the started activities while the main looper and background threads move forward.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.weather.CityRepository;
import app.weather.PlaceResult;
import app.weather.WeatherPrefs;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing: where HelloActivity sends a first install, a normal, a stale and an offline start. */
@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WeatherPrefs prefs = new WeatherPrefs();

    /** The next screen started, waiting (bounded) for background work and main-looper posts. */
    static Intent awaitNextScreen() throws InterruptedException {
        // At most 200 rounds of 100 ms simulated looper time and 50 ms real sleep, so the wait
        // ends after about 20 s looper time or 10 s real time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep gives background threads time to finish work that only later posts to
            // the main looper.
            Thread.sleep(50);
        }
        // A null return makes the caller's getComponent throw, which fails the test rather than
        // hanging it.
        return null;
    }

    /** An installed app with one saved city, last updated at the given time; returns the city's key. */
    static String installedWithCity(Context app, long lastUpdate) throws Exception {
        WeatherPrefs prefs = new WeatherPrefs();
        CityRepository cities = new CityRepository();
        cities.installDatabase(app);
        // Setting the database and first-run flags to 1 and a version code makes the launch skip
        // first-install handling.
        prefs.setDatabase(app, 1);
        prefs.setFirstRun(app, 1);
        prefs.setVersionCode(app, 7);
        // The first city of province 1 is used; the test needs that province to be non-empty.
        PlaceResult city = cities.getCities(app, 1).get(0);
        // The key is latitude and longitude joined by "and", the form other tests use, such as
        // "33.99and51.41".
        String key = city.getLat() + "and" + city.getLng();
        cities.addCity(app, key, city.getAddress());
        prefs.setCity(app, key);
        // Callers pass seconds, either currentTimeMillis()/1000 for fresh or 1 for a time long
        // past; the string is the displayed update time.
        prefs.setLastUpdate(app, lastUpdate, "2026/01/01 10:00");
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString(WeatherPrefs.SERVER_URL, LocalServer.start().baseUrl() + "/weather").commit();
        return key;
    }

    @Test
    public void firstInstallInstallsTheDatabaseThenOpensHelp() throws Exception {
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // No preset state, so this is a first install; the database install runs off the main
        // thread and needs the polling wait.
        Intent next = awaitNextScreen();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, prefs.getDatabase(app));
        assertFalse(new CityRepository().getCities(app, 1).isEmpty());
        assertTrue(hello.isFinishing());
    }

    @Test
    public void normalStartOpensMainFromHello() throws Exception {
        installedWithCity(app, System.currentTimeMillis() / 1000);
        Robolectric.buildActivity(HelloActivity.class).setup();
        // With a current update time MainActivity is started during setup, so no waiting is
        // needed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromHello", false));
    }

    @Test
    public void staleStartRunsTheUpdateThenOpensMain() throws Exception {
        // An update time of 1 second is older than any freshness window, so the start must run an
        // update.
        String key = installedWithCity(app, 1);
        Robolectric.buildActivity(HelloActivity.class).setup();
        Intent next = awaitNextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(new CityRepository().getForecast(app, key));
        assertTrue(prefs.getLastUpdateUnix(app) > 1);
        // The static handler is cleared once the splash is done, as in CityActivity.
        assertNull(HelloActivity.handler);
    }

    @Test
    public void aFailedUpdateStillReleasesTheSplashToMain() throws Exception {
        installedWithCity(app, 1);
        // /missing overrides the URL from installedWithCity, so the update download fails.
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString(WeatherPrefs.SERVER_URL, LocalServer.start().baseUrl() + "/missing").commit();
        Robolectric.buildActivity(HelloActivity.class).setup();
        Intent next = awaitNextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored time stays 1, which shows the failed update wrote nothing.
        assertEquals(1, prefs.getLastUpdateUnix(app));
    }

    @Test
    public void withoutNetworkAStaleStartOpensMainAtOnce() throws Exception {
        installedWithCity(app, 1);
        // A null active network makes the app treat the device as offline, so the stale update is
        // skipped.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HelloActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
