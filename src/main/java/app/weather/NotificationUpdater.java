/*
 * Refreshes stored forecasts in the background: requestUpdate, or update, which only calls it,
 * starts a thread that runs fetch and then, back on the main thread, signals whichever screens
 * have registered their static handlers. fetch asks the server for each "LATandLNG" city key in
 * turn and checks that the reply has an hourly section before storing it. A failed city does not
 * stop the others. The update time is written only when every city succeeded, so a single failure
 * leaves the previous time in place.
 */
package app.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.weatherclock.HelloActivity;
import com.app.weatherclock.MainActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The forecast update: fetches each city's forecast from the weather server (the WeatherPrefs.SERVER_URL setting),
 * stores it with the city, and on full success records the time of the update.
 */
public class NotificationUpdater {

    /** Runs the update for a comma-separated list of city keys in the background. */
    public void requestUpdate(Context context, final String cities) {
        // The application Context keeps the thread from holding on to the calling screen after
        // that screen closes.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(app, cities);
                // This is posted only after fetch returns, so the screens reload after the new
                // forecasts are stored; fetch's result is dropped here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tellWaitingScreens();
                    }
                });
            }
        }).start();
    }

    /**
     * Whatever the outcome: the splash waiting for the update goes on (message 1), the main screen stops its
     * drawer spinner (3) and reloads the forecast (4).
     */
    private static void tellWaitingScreens() {
        if (HelloActivity.handler != null) {
            HelloActivity.handler.sendEmptyMessage(1);
        }
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(3);
            MainActivity.mainHandler.sendEmptyMessage(4);
        }
    }

    public void update(Context context, String cities) {
        requestUpdate(context, cities);
    }

    /** Fetches and stores each city's forecast; true when every city's forecast came. */
    public boolean fetch(Context context, String cities) {
        WeatherPrefs prefs = new WeatherPrefs();
        CityRepository repository = new CityRepository();
        String server = prefs.getStringSetting(context, WeatherPrefs.SERVER_URL);
        boolean updated = true;
        for (String city : cities.split(",")) {
            try {
                // A key such as "35.7and51.4" splits into {"35.7", "51.4"}. A key without "and",
                // including the single empty key from an empty list, throws on latLng[1] and
                // counts as a failure.
                String[] latLng = city.split("and");
                HttpRequest request = new HttpRequest(server + "/forecast");
                request.addParam("lat", latLng[0]);
                request.addParam("lng", latLng[1]);
                request.send(HttpRequest.HttpMethod.GET);
                String json = request.getResponse();
                // Parsing throws unless the reply is a JSON object with an hourly object, so a
                // malformed reply is never stored.
                new JSONObject(json).getJSONObject("hourly");
                repository.saveForecast(context, city, json);
            } catch (Exception e) {
                e.printStackTrace();
                updated = false;
            }
        }
        if (updated) {
            Date now = new Date();
            // The time is kept in seconds for comparison, and the text uses Locale.US so its
            // digits stay ASCII whatever the device language.
            prefs.setLastUpdate(context, now.getTime() / 1000,
                    new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(now));
        }
        return updated;
    }
}
