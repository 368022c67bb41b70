/*
 * Tagged log helpers: debug never formats, and exception formats only when arguments are given.
 */
package log.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; messages with arguments are String.format patterns.
 */
public final class Logger {

    public static final String TAG = "log.util";

    /**
     * The message is logged verbatim, with no format arguments.
     */
    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void exception(String format, Object... args) {
        Log.e(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
