package com.app.weatherclock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;

import app.weather.WeatherPrefs;

public class AlarmJobIntentService extends JobIntentService {
    public WeatherPrefs settings;

    public AlarmJobIntentService() {
        this.settings = new WeatherPrefs();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Starts NotifService only when it is not already running and the notification setting is
        // non-zero.
        if (!isNotifServiceRunning() && this.settings.getNotifStatus(this) != 0) {
            try {
                Intent intentService = new Intent(this, NotifService.class);
                // From API 26, a background start must use startForegroundService, and that
                // service must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intentService);
                } else {
                    startService(intentService);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The next alarm is rescheduled even if the service start failed, so the hourly chain
        // keeps going.
        try {
            AlarmReceiver.scheduleAlarm(false, this);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        // Job ID 1000 must stay the same for every enqueue of this class.
        JobIntentService.enqueueWork(context, AlarmJobIntentService.class, 1000, work);
    }

    public final boolean isNotifServiceRunning() {
        try {
            // Integer.MAX_VALUE keeps the list from being cut short. Any failure counts as not
            // running.
            for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (NotifService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
