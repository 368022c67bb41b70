/*
 * Keeps one static ServiceConnector tied to the application context and drives it through a
 * started Android service. The static start, stop and restart methods persist a START flag in
 * private preferences and send this service an intent whose command extra onStartCommand turns
 * into notifyStarted or notifyStopped. On destroy or task removal the service broadcasts a wakeup
 * action, and scheduleAlarm sets repeating broadcasts to ReceiverObletia, whose restart call
 * starts the service only while the flag is set. initialize must run before any static method,
 * since each one dereferences client.
 */
package com.obletia.client;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import obletia.session.ServiceConnector;

@SuppressWarnings("all")
public class ObletiaClientService extends Service {

    public static ServiceConnector client;

    public ObletiaClientService() {
    }

    public static void initialize(Context context) {
        // Keying on the application context lets calls from an Activity, the service or a receiver
        // reuse one connector, since all of them resolve to the same object.
        context = context.getApplicationContext();
        if (client == null || client.getContext() != context) {
            client = new ServiceConnector(context);
        }
    }

    @Override
    public void onCreate() {
        initialize(this);
        // Binds only after initialize, so client is not null here even when the system creates the
        // service before any static call.
        client.bind();
    }

    @Override
    public void onDestroy() {
        client.notifyStopped();
        sendWakeupBroadcast();
    }

    public static ServiceConnector getClient() {
        return client;
    }

    /**
     * Reads false when the flag was never saved, and throws if initialize has not run; restart's
     * catch block only logs that.
     */
    public static boolean isStarted() {
        SharedPreferences prefs = client.getContext().getSharedPreferences("com.obletia.service.client", Context.MODE_PRIVATE);
        return prefs.getBoolean("START", false);
    }

    public static void restart() {
        try {
            if (isStarted()) {
                Intent i = new Intent(client.getContext(), ObletiaClientService.class);
                // RESTART counts as a start in onStartCommand but skips its stopForeground call,
                // so a foreground state set earlier is kept.
                i.putExtra("command", "RESTART");
                client.getContext().startService(i);
            }
        }
        catch (Exception e) {
            lib.log.Logger.error("Exception: %s", e.getMessage());
        }
    }

    public static void start() {
        try {
            saveStartFlag(true);
            Intent i = new Intent(client.getContext(), ObletiaClientService.class);
            i.putExtra("command", "START");
            // With foreground false, onStartCommand calls stopForeground, so a plain start drops
            // any earlier foreground notification.
            i.putExtra("foreground", false);
            client.getContext().startService(i);
        }
        catch (Exception e) {
            lib.log.Logger.error("Exception: %s", e.getMessage());
        }
    }

    /**
     * Clears the flag first, so neither the alarm nor the receiver restarts the client.
     */
    public static void stop() {
        try {
            saveStartFlag(false);
            Intent i = new Intent(client.getContext(), ObletiaClientService.class);
            i.putExtra("command", "STOP");
            client.getContext().startService(i);
        }
        catch (Exception e) {
            lib.log.Logger.error("Exception: %s", e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean start = false;
        boolean restart = false;
        boolean foreground = false;

        // START gives start, RESTART gives start and restart, and STOP or an unknown or missing
        // command gives neither. A null intent, which Android passes when it recreates a
        // START_STICKY service, also leaves start false, so that path ends in stopSelf.
        if (intent != null) {
            String command = intent.getStringExtra("command");
            start = command != null
                    && command.equals("START");
            restart = command != null
                    && command.equals("RESTART");
            start = restart || start;
            start = (command != null && command
                    .equals("STOP")) == false
                    && start;
            foreground = intent.getBooleanExtra(
                    "foreground", false);
        }

        if (start) {
            if (foreground) {
                // Uses id 100 when the caller gave none.
                int id = intent.getIntExtra(
                        "notification_id", 100);
                Notification notification = (Notification) intent
                        .getParcelableExtra("notification_obj");
                startForeground(id, notification);
            }
            else if (restart == false) {
                stopForeground(true);
            }
            client.notifyStarted();
            return START_STICKY;
        }
        else {
            client.notifyStopped();
            // Foreground is dropped before stopSelf, and START_NOT_STICKY keeps the system from
            // recreating the service.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        client.notifyStopped();
        sendWakeupBroadcast();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * period is in milliseconds of elapsed realtime, and the first alarm fires one period from
     * now: 60000 fires after 60 s and then every 60 s. The same intent and request code 0 yield
     * the same PendingIntent, so cancel removes any earlier schedule, and restart false only
     * cancels.
     */
    public static void scheduleAlarm(boolean restart, int period) {
        try {
            Intent intent = new Intent(client.getContext(), ReceiverObletia.class);
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(client.getContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) client.getContext()
                    .getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
            if (restart) {
                long firstTime = SystemClock.elapsedRealtime();
                alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        firstTime + period, period, pendingIntent);
            }
        }
        catch (Exception e) {
            lib.log.Logger.error("Exception: %s", e.getMessage());
        }

    }

    public final void sendWakeupBroadcast() {
        Intent wakeUpIntent = new Intent();
        wakeUpIntent.setAction("com.obletia.client.WAKEUP");
        sendBroadcast(wakeUpIntent);
    }

    public static void saveStartFlag(boolean status) {
        SharedPreferences prefs = client.getContext().getSharedPreferences(
                "com.obletia.service.client", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("START", status);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isStarted sees the new value right away.
        editor.apply();
    }
}
