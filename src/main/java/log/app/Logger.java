package log.app;

import android.util.Log;

/** Formats a message and writes it to the Android log. */
public final class Logger {
    private static final String TAG = "app";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
