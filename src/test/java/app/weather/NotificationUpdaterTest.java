package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationUpdaterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WeatherPrefs prefs = new WeatherPrefs();

    private void pointServerAt(String url) {
        context.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString(WeatherPrefs.SERVER_URL, url).commit();
    }

    @Test
    public void updateFetchesAndStoresEachCitysForecast() throws Exception {
        pointServerAt(LocalServer.start().baseUrl() + "/weather");
        new CityRepository().addCity(context, "35.69and51.42", "Tehran");
        new CityRepository().addCity(context, "29.59and52.58", "Shiraz");

        new NotificationUpdater().requestUpdate(context, "35.69and51.42,29.59and52.58");
        for (long end = System.currentTimeMillis() + 10000; prefs.getLastUpdateUnix(context) == 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }

        assertTrue(prefs.getLastUpdateUnix(context) > 0);
        JSONObject shiraz = new JSONObject(new CityRepository().getForecast(context, "29.59and52.58"));
        assertEquals("Asia/Tehran", new WeatherParser().fetchTimezone(context, "35.69and51.42"));
        assertTrue(shiraz.getJSONObject("hourly").getJSONArray("data").length() >= 24);
        int hour = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran")).get(Calendar.HOUR_OF_DAY);
        new CityListReader().getHourlyForecast(context, "29.59and52.58", hour);
        assertEquals(0, prefs.getUpdateNeeded(context));
    }

    @Test
    public void failedUpdateKeepsTheLastUpdateTime() {
        pointServerAt(LocalServer.start().baseUrl() + "/nothing");
        new CityRepository().addCity(context, "35.69and51.42", "Tehran");

        assertFalse(new NotificationUpdater().fetch(context, "35.69and51.42"));
        assertEquals(0, prefs.getLastUpdateUnix(context));
        assertEquals(null, new CityRepository().getForecast(context, "35.69and51.42"));
    }
}
