/*
 * Same pattern with its own tag and only debug and error; formatting happens only when arguments
 * are supplied.
 */
package log.app;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; messages with arguments are String.format patterns.
 */
public final class Logger {

    public static final String TAG = "log.app";

    public static void debug(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
