/*
 * Wraps a WeatherPrefs for the air screen: the int and string getters, getPrefInt and isOnline
 * pass straight through. The province is kept under the air_city key by direct store access,
 * because WeatherPrefs has no accessor for that key.
 */
package app.weather.core;

import android.content.Context;

import app.weather.WeatherPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The air screen's settings: the same store and keys as WeatherPrefs, to which it hands on, plus the chosen
 * province and the display mode.
 */
public class ConfigHelper {
    private final WeatherPrefs prefs = new WeatherPrefs();

    public int getInt(Context context, String key) {
        return prefs.getIntSetting(context, key);
    }

    public String getString(Context context, String key) {
        return prefs.getStringSetting(context, key);
    }

    public int getPrefInt(Context context, String key) {
        return prefs.getPrefInt(context, key);
    }

    public boolean isOnline(Context context) {
        return prefs.isNetworkAvailable(context);
    }

    /** The province whose stations the air screen lists, or null before one is chosen. */
    public String getSelectedCity(Context context) {
        // This is the same file as WeatherPrefs.STORE, so the value lives beside the other
        // settings and survives restarts.
        return context.getApplicationContext().getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE)
                .getString("air_city", null);
    }

    public void setSelectedCity(Context context, String city) {
        context.getApplicationContext().getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString("air_city", city).apply();
    }

    /** 0 shows the animations; any other value leaves them out. */
    public int getDisplayMode(Context context) {
        // An unset mode reads 0, so the animations show until the config says otherwise.
        return prefs.getIntSetting(context, "display_mode");
    }

    /**
     * The air server writes its JSON with every non-ASCII character as a \\u escape; the parser reads the same
     * object written out again with the characters themselves. Text that is no JSON object is returned as it is.
     */
    public String decodeData(String data) {
        try {
            // A JSON array or an HTML error page throws here and takes the catch path.
            return new JSONObject(data).toString();
        } catch (JSONException e) {
            return data;
        }
    }
}
