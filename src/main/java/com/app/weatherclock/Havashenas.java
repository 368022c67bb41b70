/*
 * Keeps the running Application in a static field from onCreate, so getInstance returns null only
 * before the app has started; events are written to the log instead of being sent anywhere.
 */
package com.app.weatherclock;

import android.app.Application;
import android.util.Log;

/**
 * The application: the screens reach it through getInstance() for their analytics events, and share its static
 * counters (the main clock's ticks, activity and resume states).
 */
public class Havashenas extends Application {
    /**
     * These counters are plain statics: every screen in the process shares them, and they reset to
     * 0 when the process restarts.
     */
    public static int activityState;
    public static int clockTicks;
    public static int counter;
    public static int resumeState;
    public static int screenState;

    private static Havashenas instance;

    public static Havashenas getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Analytics event: no analytics service is bound, so it goes to the log. */
    public void trackEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    public void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
