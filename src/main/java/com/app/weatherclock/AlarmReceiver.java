package com.app.weatherclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the work to the job service so that onReceive returns quickly.
        AlarmJobIntentService.enqueueWork(context, intent);
    }

    public static void scheduleAlarm(boolean isImmediate, Context context) {
        // Cancelling first leaves at most one pending alarm, because the PendingIntent is built
        // the same way each time.
        cancelAlarm(context);
        long firstTime = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!isImmediate) {
            // The alarm fires one hour from now.
            firstTime += AlarmManager.INTERVAL_HOUR;
        }
        // Before API 19, set is used. API 19–22 uses setExact. From API 23,
        // setExactAndAllowWhileIdle lets the alarm fire in Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, firstTime, getAlarmPendingIntent(context));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setExact(AlarmManager.RTC_WAKEUP, firstTime, getAlarmPendingIntent(context));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, getAlarmPendingIntent(context));
        }
    }

    public static void cancelAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmPendingIntent(context));
    }

    public static PendingIntent getAlarmPendingIntent(Context context) {
        // The component, action and request code 0 are the same on every call, so cancel and set
        // refer to one PendingIntent.
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction("android.intent.action.ALARM");
        return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
