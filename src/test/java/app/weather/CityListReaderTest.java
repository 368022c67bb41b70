package app.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CityListReaderTest {
    private static final String CITY = "35.69and51.42";
    // 2024-01-01 18:00 UTC
    private static final long START = 1704132000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final CityListReader reader = new CityListReader();

    /** 48 hours from 18:00 UTC; each hour's temperature is 50 + its hour of day. */
    @Before
    public void storeForecast() {
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            int hour = (18 + i) % 24;
            hours.append(i == 0 ? "" : ",").append("{\"time\":").append(START + 3600L * i)
                    .append(",\"temperature\":").append(50 + hour).append(",\"windSpeed\":").append(hour)
                    .append(",\"humidity\":0.5,\"precipProbability\":0.25,\"icon\":\"rain\"}");
        }
        CityRepository repository = new CityRepository();
        repository.addCity(context, CITY, "Tehran");
        repository.saveForecast(context, CITY, "{\"timezone\":\"UTC\",\"hourly\":{\"data\":[" + hours + "]}}");
        new WeatherPrefs().setTimezone(context, "UTC");
    }

    @Test
    public void twelveHourWindowRunsAcrossMidnight() {
        ArrayList<HourlyForecast> ring = reader.getHourlyForecast(context, CITY, 22);

        assertEquals(12, ring.size());
        assertEquals("72", ring.get(0).temperature);
        assertEquals("73", ring.get(1).temperature);
        assertEquals("50", ring.get(2).temperature);
        assertEquals(String.valueOf(START + 3600L * 4), ring.get(0).time);
        assertEquals("59", ring.get(11).temperature);
        assertEquals(0, new WeatherPrefs().getUpdateNeeded(context));
    }

    @Test
    public void currentWeatherAndHourDetailsComeFromTheStoredForecast() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);

        ArrayList<String> current = reader.getCurrentWeather(context, CITY);
        assertEquals(String.valueOf(50 + hour), current.get(0));
        assertEquals(String.valueOf(hour), current.get(1));
        ArrayList<String> details = reader.getHourDetails(context, CITY, 5);
        assertEquals("0.25", details.get(0));
        assertEquals("5", details.get(1));
        assertEquals("rain", details.get(3));
    }

    @Test
    public void cityWithoutForecastGivesPlaceholdersAndAsksForAnUpdate() {
        assertEquals(12, reader.getHourlyForecast(context, "1and2", 22).size());
        assertEquals(1, new WeatherPrefs().getUpdateNeeded(context));
        assertEquals(null, reader.getHourDetails(context, "1and2", 5));
    }
}
