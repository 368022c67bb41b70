/*
 * Writes a caught throwable, with its stack trace, as one error log line under the shared tag.
 */
package ads.support.logging;

import android.util.Log;

/**
 * Reports a caught error to the log, with its stack trace.
 */
public class ErrorReporter {
    public static void report(Throwable error) {
        Log.e(Logger.TAG, "caught error", error);
    }
}
