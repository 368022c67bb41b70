/*
 * Lists up to seven days of the current city's stored forecast, starting today in the city's time
 * zone. loadDays turns the parsed temperatures and icons into one text row per day and fills icons
 * alongside, so row N and icons entry N belong to the same day. The adapter's getView then puts
 * that icon beside its row. loadDays runs while the adapter is built, so icons is full before any
 * row is drawn.
 */
package com.app.weatherclock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.Analytics;
import app.weather.CityRepository;
import app.weather.DateUtils;
import app.weather.WeatherParser;
import app.weather.WeatherPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The next seven days of the current city: the highs, lows and icons of WeatherParser.getDailyTemperatures and
 * each day's precipitation from getDailyPrecipitation, read from the stored forecast.
 */
public class WeekActivity extends AppCompatActivity {
    public WeatherPrefs prefs = new WeatherPrefs();
    /**
     * Filled by loadDays in row order; getView reads it by list position.
     */
    public ArrayList<String> icons = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        String city = prefs.getCityCode(this);
        String title = new CityRepository().getCityTitle(this, city);
        ((TextView) findViewById(R.id.screenTitle)).setText("هفت روز آینده");
        ((TextView) findViewById(R.id.screenText)).setText(title == null ? "" : new Analytics().formatTitle(title));
        ListView list = findViewById(R.id.screenList);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.frag_forecast_item, loadDays(city)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(iconId(icons.get(position)), 0, 0, 0);
                return row;
            }
        });
    }

    /** One line per day: day name, Persian date, high / low in the chosen unit, chance of rain. */
    public ArrayList<String> loadDays(String city) {
        String json = new CityRepository().getForecast(this, city);
        if (json == null) {
            // A missing forecast is parsed as an empty string.
            json = "";
        }
        // The calendar and the formatter share the city's zone, so each row's date and day of
        // month follow the city's calendar, not the device's.
        TimeZone zone = TimeZone.getTimeZone(prefs.getCurrentTimezone(this));
        Calendar day = Calendar.getInstance(zone);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        format.setTimeZone(zone);
        ArrayList<String> values = new WeatherParser().getDailyTemperatures(this, json, day.get(Calendar.DAY_OF_MONTH));
        Analytics units = new Analytics();
        boolean celsius = prefs.getTempUnit(this) == 1;
        ArrayList<String> days = new ArrayList<String>();
        int i = 0;
        // values mixes full days (high, low, icon) and short days (temperature, icon). For
        // ["80","60","clear-day","75","rain"]: at i=0 values[1] is a number, so the row is 80/60
        // with clear-day and i becomes 3. At i=3 there is no index 5, so the row is 75/75 with
        // rain and i becomes 5, which ends the loop.
        while (days.size() < 7 && i + 1 < values.size()) {
            // A full day is high, low, icon; a day the forecast lacks is a placeholder temperature and icon.
            boolean full = i + 2 < values.size() && isNumber(values.get(i + 1));
            String high = values.get(i);
            String low = full ? values.get(i + 1) : high;
            // One icon is added per row, in the same iteration as its day, which keeps icons
            // aligned with the list.
            icons.add(values.get(full ? i + 2 : i + 1));
            i += full ? 3 : 2;
            String date = format.format(day.getTime());
            ArrayList<String> details = new WeatherParser().getDailyPrecipitation(this, json, day.get(Calendar.DAY_OF_MONTH));
            // Precipitation is a fraction: "0.35" becomes 35; a day with no data shows 0.
            String rain = details.isEmpty() ? "0" : String.valueOf(Math.round(Double.parseDouble(details.get(0)) * 100));
            days.add(DateUtils.getDayName(date) + " " + DateUtils.getDay(date) + " " + DateUtils.getMonthName(date) + "   "
                    + temperature(units, high, celsius) + " / " + temperature(units, low, celsius) + (celsius ? " درجه سانتی‌گراد" : " درجه فارنهایت")
                    + "   " + rain + "%");
            // Advances the calendar so the next row's date and precipitation lookup use the
            // following day.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Takes a Fahrenheit string and returns it in the chosen unit, using Analytics for the
     * conversion.
     */
    private long temperature(Analytics units, String fahrenheit, boolean celsius) {
        return celsius ? units.toCelsius(fahrenheit, this) : units.toFahrenheit(fahrenheit, this);
    }

    /**
     * Used in loadDays to tell a low temperature from an icon name.
     */
    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The weather icon drawable of a forecast icon name, as the main screen names them. */
    public int iconId(String icon) {
        // Maps forecast names to drawable names: "partly-cloudy-night" becomes "partlycloudynight"
        // and "clear-night" becomes "clear_night". The partly-cloudy replacements must run first,
        // because the dash replacement alone would give "partly_cloudy_night".
        String name = icon.replace("partly-cloudy-day", "partlycloudy").replace("partly-cloudy-night", "partlycloudynight")
                .replace('-', '_');
        // getIdentifier returns 0 for an unknown name, which getView passes on as no icon.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }
}
