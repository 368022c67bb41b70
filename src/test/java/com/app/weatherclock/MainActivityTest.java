/*
 * Checks the main screen built from a forecast stored before it opens. openOnStoredForecast
 * fetches the forecast, opens MainActivity, records it in OPENED and idles until clickEnabled
 * turns true. The test computes the expected clock angle, date and twelve hour slots in the
 * forecast's own timezone. It reads the hourTemp and hourIcon fields by reflection and compares
 * them with CityListReader's hourly data. A second test checks that reloading and redrawing keep
 * the same twelve hour labels.
 */
package com.app.weatherclock;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import app.weather.Analytics;
import app.weather.CityListReader;
import app.weather.CityRepository;
import app.weather.DateUtils;
import app.weather.HourlyForecast;
import app.weather.NotificationUpdater;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from a stored forecast: the clock in the city's zone, the city, the date and the hour ring. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The main screens the tests opened: their clock timers outlive a test and share the static tick count. */
    static final ArrayList<MainActivity> OPENED = new ArrayList<MainActivity>();

    /** Opens the main screen on a stored forecast and waits (bounded) until its forecast is shown. */
    static MainActivity openOnStoredForecast(Context app, String key) throws Exception {
        // The forecast has to be in storage before the screen is built, because the screen renders
        // from stored data.
        new NotificationUpdater().fetch(app, key);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OPENED.add(main);
        // At most 100 rounds of 100 ms looper time plus 30 ms real sleep; it stops early once
        // clickEnabled is true.
        for (int i = 0; i < 100 && !main.clickEnabled; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // One more second of looper time lets posts queued after clickEnabled run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void showsTheClockCityDateAndHourRingFromTheStoredForecast() throws Exception {
        // A current update time keeps the screen from starting an update of its own.
        String key = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        MainActivity main = openOnStoredForecast(app, key);
        assertTrue(main.clickEnabled);

        // The zone comes from the forecast JSON's timezone field, so the expected values follow
        // the city's clock and not the device's.
        TimeZone zone = TimeZone.getTimeZone(new JSONObject(new CityRepository().getForecast(app, key)).getString("timezone"));
        Calendar now = Calendar.getInstance(zone);
        assertNotNull(main.clockTimer);
        // There are 30 degrees per hour and half a degree per minute, with integer division; at
        // 3:20 that gives 90 + 10 = 100, within 1.5.
        assertEquals(now.get(Calendar.HOUR) * 30 + now.get(Calendar.MINUTE) / 2, main.hourAngle, 1.5);
        assertEquals(new Analytics().formatTitle(new CityRepository().getCityTitle(app, key)), main.locationText.getText().toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(zone);
        String date = format.format(now.getTime());
        assertEquals(String.valueOf(DateUtils.getDay(date)), main.dayText.getText().toString());
        assertEquals(DateUtils.getMonthName(date), main.monthText.getText().toString());

        // The clock position of the current hour shows the first forecast hour, the next position the next hour.
        ArrayList<HourlyForecast> hours = new CityListReader().getHourlyForecast(app, key, now.get(Calendar.HOUR_OF_DAY));
        // HOUR is 0 at 12 o'clock, which is mapped to slot 12 because the slots run from 1 to 12.
        int position = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        for (int i = 0; i < 12; i++) {
            // Slots wrap after 12. Starting at slot 11, i = 2 gives (11 - 1 + 2) % 12 + 1 = 1.
            int p = (position - 1 + i) % 12 + 1;
            // getField only finds public fields, so hourTemp1 to hourTemp12 and hourIcon1 to
            // hourIcon12 must stay public.
            TextView temp = (TextView) MainActivity.class.getField("hourTemp" + p).get(main);
            ImageView icon = (ImageView) MainActivity.class.getField("hourIcon" + p).get(main);
            // The expected text is the converted temperature as a string, matching how the slot
            // shows it.
            assertEquals(String.valueOf(new Analytics().toCelsius(hours.get(i).temperature, app)), temp.getText().toString());
            assertNotNull(icon.getDrawable());
        }
    }

    @Test
    public void reloadingAndRedrawingKeepTheTwelveForecastHours() throws Exception {
        String key = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        MainActivity main = openOnStoredForecast(app, key);
        main.loadHourlyForecast(key);
        main.showHourlyForecast();
        // The labels are copied, so the second draw cannot change the saved list in place.
        ArrayList<String> hours = new ArrayList<String>(main.hourlyTimes);
        main.showHourlyForecast();
        assertEquals(12, hours.size());
        // An equal list after another draw shows that drawing replaces the labels rather than
        // adding to them.
        assertEquals(hours, main.hourlyTimes);
    }
}
