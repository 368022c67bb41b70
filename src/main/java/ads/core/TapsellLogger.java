/*
 * Filters and formats SDK logging: tags get a fixed prefix, each call is checked by level and the
 * developer flag, long messages are split into 1000-character pieces, and writeToLogcat decides
 * what actually reaches logcat.
 */
package ads.core;

import android.util.Log;

public class TapsellLogger {
    /**
     * Equals 8, the prefix length that prefixTag trims against.
     */
    public static final int PREFIX_LENGTH = "TAP_SDK_".length();
    public static boolean enabled;
    public static int logLevel = Log.DEBUG;

    public static void setLogLevel(int logLevel) {
        TapsellLogger.enabled = true;
        TapsellLogger.logLevel = logLevel;
    }

    /**
     * Tags of up to 15 characters are kept whole, giving at most 23 characters. Longer tags keep
     * only their first 14, so a 20-character tag yields a 22-character result. InitAdNetworks has
     * 14 characters and stays whole.
     */
    public static String prefixTag(String tag) {
        if (tag.length() > 23 - PREFIX_LENGTH) return "TAP_SDK_" + tag.substring(0, (23 - PREFIX_LENGTH) - 1);
        else return "TAP_SDK_" + tag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logDebug(boolean forDeveloper, String log) {
        log(forDeveloper, Log.DEBUG, getTAG(), log);
    }

    public static String getTAG() {
        return prefixTag("");
    }

    public static void logDebugWithTag(boolean forDeveloper, String tag, String log) {
        log(forDeveloper, Log.DEBUG, prefixTag(tag), log);
    }

    public static void logInfoWithTag(boolean forDeveloper, String tag, String log) {
        log(forDeveloper, Log.INFO, prefixTag(tag), log);
    }

    public static void logDebug(boolean forDeveloper, String tag, String log) {
        logDebugWithTag(forDeveloper, tag, log);
    }

    public static void logError(String tag, String log) {
        logErrorWithTag(tag, log);
    }

    public static void logError(String log) {
        log(false, Log.ERROR, getTAG(), log);
    }

    public static void logErrorWithTag(String tag, String log) {
        log(false, Log.ERROR, prefixTag(tag), log);
    }

    /**
     * WARN and above always pass. Lower levels pass only when setLogLevel has been called,
     * forDeveloper is false, and the level is at least the configured one; with INFO set, a DEBUG
     * call fails and an INFO call passes.
     */
    public static boolean shouldLog(boolean forDeveloper, int logLevel) {
        if (logLevel >= Log.WARN) return true;
        if (!isEnabled()) return false;
        if (forDeveloper) return false;
        if (TapsellLogger.logLevel <= logLevel) {
            return true;
        }
        return false;
    }

    public static void log(boolean forDeveloper, int logLevel, String tag, String log) {
        logInChunks(forDeveloper, logLevel, tag, log, null);
    }

    public static void logInChunks(boolean forDeveloper,
                                   int logPriority,
                                   final String tag,
                                   final String msg,
                                   Throwable tr) {
        if (!shouldLog(forDeveloper, logPriority)) return;
        // A 2500-character message gives 2500/1000 = 2, so three chunks: 0-1000, 1000-2000 and
        // 2000-2500. An empty message still writes one empty chunk, and a null message throws once
        // it has passed the filter.
        int CHUNK_SIZE = 1000;
        int size = msg.length();
        int chunkNum = 0;
        while (chunkNum <= size / CHUNK_SIZE) {
            String part = msg.substring(chunkNum * CHUNK_SIZE, Math.min((chunkNum + 1) * CHUNK_SIZE, msg.length()));
            writeToLogcat(logPriority, tag, part, tr);
            chunkNum++;
        }
    }

    // Only errors are written to logcat.
    public static void writeToLogcat(int logPriority, String tag, String msg, Throwable tr) {
        // DEBUG and INFO calls that pass shouldLog therefore still produce no output.
        if (logPriority == Log.VERBOSE) {
        } else if (logPriority == Log.DEBUG) {
        } else if (logPriority == Log.INFO) {
        } else if (logPriority == Log.WARN) {
        } else if (logPriority == Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
