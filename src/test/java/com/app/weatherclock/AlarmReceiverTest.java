/*
 * Checks the hourly alarm chain end to end. It schedules an immediate alarm and hands the alarm's
 * saved intent to AlarmReceiver, which queues a job. It then runs AlarmJobIntentService on that
 * same intent. At that point the notification service must have been started and exactly one alarm
 * must be pending, one hour ahead.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import app.weather.WeatherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void theAlarmsJobStartsTheWeatherNotificationAndSchedulesTheNextHour() {
        Application app = RuntimeEnvironment.getApplication();
        // A notification status of 1 is stored before scheduling; the chain is expected to start
        // NotifService under this setting.
        new WeatherPrefs().setNotifStatus(app, 1);
        ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));

        AlarmReceiver.scheduleAlarm(true, app);
        ShadowAlarmManager.ScheduledAlarm now = alarms.peekNextScheduledAlarm();
        // Passing true must give an alarm whose trigger time is not after the current clock, so it
        // is due at once.
        assertTrue(now.triggerAtTime <= System.currentTimeMillis());
        // The PendingIntent's saved intent is what the system would deliver, so the receiver and
        // the service below get the same intent.
        Intent fired = Shadows.shadowOf(now.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        // The receiver's only visible effect is a pending JobScheduler job, and its id must be
        // 1000.
        assertEquals(1000, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());

        // The service is built directly and onHandleWork is called on the test thread, so no job
        // run has to be simulated.
        Robolectric.buildService(AlarmJobIntentService.class).create().get().onHandleWork(fired);

        assertEquals(NotifService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one alarm means the service replaced the immediate alarm rather than adding
        // another beside it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 3600000 ms is one hour; the delta of 1000 ms allows for time spent between scheduling
        // and this read.
        assertEquals(System.currentTimeMillis() + 3600000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
    }
}
