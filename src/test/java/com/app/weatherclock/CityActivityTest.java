/*
 * Drives CityActivity over an installed city database, with province 2 selected in the shared
 * settings store. Tapping a row saves that city, fetches its forecast from a local HTTP server and
 * finishes the screen. Tapping an already saved city only shows a toast. A failing server path
 * leaves the screen open with an error toast. Destroying the screen must clear its static handler.
 */
package com.app.weatherclock;

import static com.app.weatherclock.NatCityActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.weather.CityRepository;
import app.weather.PlaceResult;
import app.weather.WeatherPrefs;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One repository instance serves both the setup and the checks; it reads and writes the same
     * application database.
     */
    private final CityRepository cities = new CityRepository();

    @Before
    public void installCitiesAndSelectIsfahan() throws Exception {
        cities.installDatabase(app);
        // The screen reads selected_province from WeatherPrefs.STORE to choose which cities it
        // lists.
        settings().putInt("selected_province", 2).commit();
    }

    private android.content.SharedPreferences.Editor settings() {
        return app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit();
    }

    @Test
    public void listsTheProvincesCitiesAndARowSavesItsCity() throws Exception {
        // The forecast URL points at the local server's /weather path, so the forecast download
        // after a tap is answered locally.
        settings().putString(WeatherPrefs.SERVER_URL, LocalServer.start().baseUrl() + "/weather").commit();
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        ListAdapter rows = activity.cityList.getAdapter();
        assertEquals("اصفهان", ((PlaceResult) rows.getItem(0)).getAddress());
        assertEquals("کاشان", ((PlaceResult) rows.getItem(1)).getAddress());

        // Row 1 is the second city. Its key is latitude and longitude joined by "and", here
        // "33.99and51.41".
        rows.getView(1, null, activity.cityList).performClick();
        assertTrue(cities.isCitySaved(app, "33.99and51.41"));
        // Finishing happens after the background fetch completes, so the test waits for it before
        // checking the stored forecast.
        waitFor(activity::isFinishing);
        assertNotNull(cities.getForecast(app, "33.99and51.41"));

        CityActivity again = Robolectric.buildActivity(CityActivity.class).setup().get();
        again.cityList.getAdapter().getView(1, null, again.cityList).performClick();
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("شهر مورد نظر قبلا انتخاب شده است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedScreenLetsGoOfItsHandler() {
        Robolectric.buildActivity(CityActivity.class).setup().destroy();
        // The handler is a static field, so a destroyed screen would otherwise keep a reference
        // reachable from the class.
        assertNull(CityActivity.handler);
    }

    @Test
    public void failedForecastShowsTheErrorAndKeepsTheScreen() throws Exception {
        // A /nothing path gives a failed download; the error toast must appear and the screen must
        // stay open.
        settings().putString(WeatherPrefs.SERVER_URL, LocalServer.start().baseUrl() + "/nothing").commit();
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();

        activity.cityList.getAdapter().getView(0, null, activity.cityList).performClick();
        waitFor(() -> "مشکلی پیش آمده است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
