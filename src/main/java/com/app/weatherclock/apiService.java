/*
 * Keeps the settings and the saved cities' forecasts current. A start command runs update(true). A
 * background thread fetches the remote config and then, if any cities are saved, requests all
 * their forecasts at once as one comma-joined list. Both static handlers run on the main looper
 * and exist only between onCreate and onDestroy.
 */
package com.app.weatherclock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import java.util.ArrayList;

import app.weather.CityListReader;
import app.weather.HttpRequest;
import app.weather.NotificationUpdater;
import app.weather.WeatherPrefs;

/**
 * The update service. On start it fetches the remote config into the settings and runs the forecast update of
 * the saved cities. handler: message 1 fetches the remote config again (the screens that send it run the forecast
 * update themselves). messageHandler: a system push's payload (msg.obj, a JSONObject) is stored as settings.
 */
public class apiService extends Service {
    public static Handler handler;
    public static Handler messageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    update(false);
                }
            }
        };
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A payload of any other type is ignored.
                if (msg.obj instanceof JSONObject) {
                    new WeatherPrefs().putSettings(apiService.this, (JSONObject) msg.obj);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        update(true);
        // START_NOT_STICKY: a killed service is not restarted until something starts it again.
        return START_NOT_STICKY;
    }

    private void update(final boolean forecasts) {
        // The application context keeps the thread from holding on to this service after it is
        // destroyed.
        final Context context = getApplicationContext();
        // Network work runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The config result is ignored, so the forecasts are fetched even when the config
                // fetch fails.
                fetchConfig(context);
                ArrayList<String> cities = new CityListReader().getCities(context);
                if (forecasts && !cities.isEmpty()) {
                    // All saved cities go in one call: ["12","34"] becomes "12,34".
                    new NotificationUpdater().fetch(context, String.join(",", cities));
                }
            }
        }).start();
    }

    /** Stores the server's remote config; false when it could not be had. */
    public static boolean fetchConfig(Context context) {
        WeatherPrefs prefs = new WeatherPrefs();
        try {
            // The request URL is the stored server setting with "/config" appended.
            HttpRequest request = new HttpRequest(prefs.getStringSetting(context, WeatherPrefs.SERVER_URL) + "/config");
            request.addParam("versioncode", String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
            request.send(HttpRequest.HttpMethod.GET);
            // Any failure, from the package lookup to a response that is not a JSON object, lands
            // in the catch and stores nothing.
            prefs.putSettings(context, new JSONObject(request.getResponse()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        handler = null;
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
