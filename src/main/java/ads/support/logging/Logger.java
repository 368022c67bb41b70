/*
 * Writes debug and error lines under the AdsSupport tag.
 */
package ads.support.logging;

import android.util.Log;

/**
 * Log lines of the ads support code, under one tag.
 */
public class Logger {
    public static final String TAG = "AdsSupport";

    public static void debug(String message) {
        // String.valueOf logs a null message as the text null instead of passing null on.
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
