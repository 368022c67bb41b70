/*
 * Tests NotifService's foreground notification for the current city. The test saves a city with a
 * forecast body fetched from the local server, selects it in WeatherPrefs, starts the service and
 * reads the title and text of the notification it shows. It then changes the temperature unit and
 * the delay, and sends message 1 to the service's static handler so the notification is rebuilt.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import app.weather.CityRepository;
import app.weather.WeatherPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotifServiceTest {

    @Test
    public void showsTheCurrentCitysWeatherInTheForegroundAndRefreshesOnMessageOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Keys join latitude and longitude with "and", the same form NatCityActivity saves.
        String city = "35.69and51.42";
        // The stored forecast is the server's real response, so the notification parses the same
        // shape the app fetches.
        try (InputStream in = new URL(LocalServer.start().baseUrl() + "/weather/forecast?lat=35.69&lng=51.42").openStream()) {
            new CityRepository().addCity(app, city, "Tehran, Tehran Province");
            new CityRepository().saveForecast(app, city, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        WeatherPrefs prefs = new WeatherPrefs();
        prefs.setCity(app, city);

        // Starts with flags 0 and start id 1; the service must be in the foreground before the
        // first assertion.
        NotifService service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1).get();
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("Tehran", Shadows.shadowOf(shown).getContentTitle());
        // Expects an optionally negative whole temperature, then two further numbers, separated by
        // two spaces.
        assertTrue(Shadows.shadowOf(shown).getContentText().toString().matches("-?\\d+ درجه سانتی‌گراد  \\d+ کیلومتر در ساعت  \\d+%"));

        prefs.setTempUnit(app, 0);
        // With unit 0 the rebuilt text uses the other temperature label. The 100 ms delay matches
        // the looper time idled below, so the refresh posted by message 1 runs within it.
        prefs.setNotifDelay(app, 100);
        NotifService.handler.sendEmptyMessage(1);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        // The refreshed notification is read back from NotificationManager by NOTIFICATION_ID
        // instead of from the service's last foreground notification.
        Notification refreshed = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotifService.NOTIFICATION_ID);
        assertTrue(Shadows.shadowOf(refreshed).getContentText().toString().matches("-?\\d+ درجه فارنهایت  \\d+ کیلومتر در ساعت  \\d+%"));
    }
}
