/*
 * Reads the saved cities and their stored forecast JSON from CityRepository and hands the JSON to
 * WeatherParser for each query. refreshCity runs a fetch on a new thread and reports through the
 * screens' static handlers.
 */
package app.weather;

import android.content.Context;
import android.os.Handler;

import com.app.weatherclock.CityActivity;
import com.app.weatherclock.MainActivity;
import com.app.weatherclock.NatCityActivity;

import java.util.ArrayList;

/** The saved cities and what their stored forecasts say, read through WeatherParser. */
public class CityListReader {

    /** The saved cities' keys ("LATandLNG"). */
    public ArrayList<String> getCities(Context context) {
        return new CityRepository().getSavedCities(context);
    }

    public ArrayList<String> readCities(Context context) {
        return getCities(context);
    }

    /** The stored forecast, or "" when there is none, which the parser answers with its defaults. */
    private String forecast(Context context, String city) {
        String json = new CityRepository().getForecast(context, city);
        // Mapping null to "" lets every getter pass a string to the parser, so a city saved before
        // any forecast still gets an answer.
        return json == null ? "" : json;
    }

    /** [temperature °F, wind mph, humidity 0..1] of the current hour; empty when nothing is stored. */
    public ArrayList<String> getCurrentWeather(Context context, String city) {
        return new WeatherParser().parseCurrentHourly(context, forecast(context, city));
    }

    /** Twelve hours from the given hour (0..23, in the city's zone). */
    public ArrayList<HourlyForecast> getHourlyForecast(Context context, String city, int hour) {
        return new WeatherParser().getHourlyForecasts(context, forecast(context, city), hour);
    }

    /** [precipProbability, windSpeed, humidity, icon] of the given hour (0..23), or null. */
    public ArrayList<String> getHourDetails(Context context, String city, int hour) {
        ArrayList<String> details = new WeatherParser().getHourlyPrecipitation(context, forecast(context, city), hour);
        // An empty list is turned into null, so callers test for null, not for emptiness.
        return details.isEmpty() ? null : details;
    }

    /**
     * Fetches and stores one city's forecast in the background, then tells the screen that added it (mode 1 is the
     * city picker, 0 the main screen's located city, any other the province's city list): 6 closes it (switches the
     * main screen to the located city), 1 shows the error. The main screen reloads its city list (1).
     */
    public void refreshCity(Context context, final String city, final int mode) {
        // The application context outlives any screen, so the thread keeps no activity alive while
        // the fetch runs.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean updated = new NotificationUpdater().fetch(app, city);
                // Handlers are read only after the fetch, so one that became null in the meantime
                // is skipped by the check below. Example: mode 2 from CityListAdapter sends 6 to
                // CityActivity.handler on success.
                Handler screen = mode == 1 ? NatCityActivity.uiHandler : mode == 0 ? MainActivity.mainHandler : CityActivity.handler;
                if (screen != null) {
                    screen.sendEmptyMessage(updated ? 6 : 1);
                }
                if (MainActivity.mainHandler != null) {
                    // This runs for every mode, so with mode 0 the main screen gets two messages:
                    // 6 or 1, then 1.
                    MainActivity.mainHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
}
