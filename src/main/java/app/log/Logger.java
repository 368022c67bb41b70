/*
 * Sends debug messages to logcat under one tag; without arguments the text is logged as given, so
 * a literal % needs no escaping.
 */
package app.log;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; messages with arguments are String.format patterns.
 */
public final class Logger {

    public static final String TAG = "app.log";

    public static void log(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
