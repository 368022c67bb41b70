/*
 * Keeps one ongoing notification showing the current city's weather. buildNotification reads the
 * stored city, its title and its current weather. refresh posts the result under the same ID,
 * which replaces the notification already shown. Every start command refreshes at once, and the
 * static handler schedules later refreshes on the main thread; it exists only between onCreate and
 * onDestroy.
 */
package com.app.weatherclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import app.weather.Analytics;
import app.weather.CityListReader;
import app.weather.CityRepository;
import app.weather.WeatherPrefs;

import java.util.ArrayList;

/**
 * The weather notification: a foreground service whose ongoing notification shows the current city's weather.
 * Message 1 on handler refreshes it after the notification delay setting (ms).
 */
public class NotifService extends Service {
    /**
     * Shared by startForeground and every refresh, so an update replaces the single foreground
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1001;
    public static final String CHANNEL_ID = "weather_notification";
    public static Handler handler;

    private final WeatherPrefs prefs = new WeatherPrefs();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Removing any pending refresh first collapses repeated messages into one
                    // refresh, timed from the last message.
                    removeCallbacks(refresh);
                    postDelayed(refresh, prefs.getNotifDelay(NotifService.this));
                }
            }
        };
        // Called in onCreate because a service started with startForegroundService must enter the
        // foreground promptly.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refresh.run();
        // START_STICKY asks the system to recreate the service after it is killed, which rebuilds
        // the notification.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refresh);
        handler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Notification buildNotification() {
        // Channels exist from Android O on. Creating a channel that already exists does not reset
        // the user's settings for it, so repeating this on every build changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        String title = getString(R.string.app_name);
        String text = "";
        String city = prefs.getCityCode(this);
        // A city code of "0" means no city: the title stays the app name and the text stays empty.
        if (!"0".equals(city)) {
            String name = new CityRepository().getCityTitle(this, city);
            if (name != null) {
                title = new Analytics().formatTitle(name);
            }
            ArrayList<String> weather = new CityListReader().getCurrentWeather(this, city);
            // describe reads indices 0 to 2, so shorter or missing data leaves the text empty.
            if (weather != null && weather.size() >= 3) {
                text = describe(weather);
            }
        }
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. Tapping the
        // notification opens the app's launch activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /** [°F, mph, humidity 0..1] in the chosen units, e.g. "21 درجه سانتی‌گراد  14 کیلومتر در ساعت  40%". */
    private String describe(ArrayList<String> weather) {
        Analytics units = new Analytics();
        // A unit setting of 1 selects Celsius; any other value shows Fahrenheit.
        String temperature = prefs.getTempUnit(this) == 1
                ? units.toCelsius(weather.get(0), this) + " درجه سانتی‌گراد" : units.toFahrenheit(weather.get(0), this) + " درجه فارنهایت";
        // A wind setting of 1 selects km/h; any other value shows mph.
        String wind = prefs.getWindUnit(this) == 1
                ? units.toKmh(weather.get(1)) + " کیلومتر در ساعت" : units.toMph(weather.get(1)) + " مایل در ساعت";
        // Math.round gives the nearest whole percent: "0.356" becomes 35.6, shown as 36.
        return temperature + "  " + wind + "  " + Math.round(Double.parseDouble(weather.get(2)) * 100) + "%";
    }
}
