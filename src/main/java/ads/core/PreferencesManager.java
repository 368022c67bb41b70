/*
 * Keeps one private SharedPreferences file, "tapsellPlusPreferences", behind a single lazily
 * created static instance. init must run with a Context before any read or write. Every accessor
 * goes through getPreferences, which throws a RuntimeException while pref is still null. Writes
 * use apply, so they are queued to disk rather than finished when the put method returns.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    public SharedPreferences pref;
    public static PreferencesManager instance;

    /**
     * Creates the instance on first call and returns that same object on every later call; nothing
     * here opens the preferences file, which is left to init.
     */
    public static PreferencesManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "PreferencesManager",
                    "make instance");

            instance = new PreferencesManager();
        }
        return instance;
    }

    /**
     * Calling init again replaces pref with the file opened through the new Context.
     */
    public void init(Context context) {
        pref = context.getSharedPreferences("tapsellPlusPreferences", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPreferences() {
        if (pref == null) {
            throw new RuntimeException("pref in null");
        }
        return pref;
    }


    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string for an absent key, where the one-argument getString returns null.
     */
    public String getStringOrEmpty(String key) {
        return getPreferences().getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
