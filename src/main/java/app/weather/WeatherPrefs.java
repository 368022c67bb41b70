/*
 * Every accessor opens the same private preferences file through the application Context, so all
 * instances and all screens see the same values, and the class keeps no state of its own. Reads
 * fall back to a default for each key when nothing is stored. Writes use apply, which changes the
 * in-memory values at once and saves them to disk later. A key must keep one stored type:
 * last_update_unix is a long, and each config key has whatever type putSettings chose. Reading a
 * key with the wrong getter throws ClassCastException.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's settings and state in one SharedPreferences store: the server settings that the remote config
 * fills (getIntSetting/getStringSetting, also read and written as getPrefInt/setPrefInt) and the launch, city
 * and notification state the screens keep.
 */
public class WeatherPrefs {
    public static final String STORE = "weather_settings";
    /** The weather server's address (forecast and remote config), without a trailing slash. */
    public static final String SERVER_URL = "weather_server_url";
    /**
     * This is a process-wide static that is not kept in the store, so it starts at 0 in every new
     * process.
     */
    public static int counter;

    /**
     * The class has no fields, so creating one per use, as the screens do, costs only the object.
     */
    public WeatherPrefs() {
    }

    private SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private int getInt(Context context, String key, int defValue) {
        return store(context).getInt(key, defValue);
    }

    private String getString(Context context, String key, String defValue) {
        return store(context).getString(key, defValue);
    }

    /**
     * Each put is a separate edit and apply. When values must land together, use one editor, as
     * putSettings and setLastUpdate do.
     */
    private void putInt(Context context, String key, int value) {
        store(context).edit().putInt(key, value).apply();
    }

    private void putString(Context context, String key, String value) {
        store(context).edit().putString(key, value).apply();
    }

    public int getIntSetting(Context context, String key) {
        // A numeric server setting reads 0 when the config never sent it.
        return getInt(context, key, 0);
    }

    /** Colour settings default to a valid colour: white for backgrounds, dark grey for text. */
    public String getStringSetting(Context context, String key) {
        // Keys without "_color_" default to an empty string; "card_color_back" gives "#ffffff" and
        // "text_color_main" gives "#424242".
        String defValue = !key.contains("_color_") ? "" : key.contains("back") ? "#ffffff" : "#424242";
        return getString(context, key, defValue);
    }

    public int getPrefInt(Context context, String key) {
        // This reads the same key as getIntSetting, so both names reach one entry.
        return getIntSetting(context, key);
    }

    public void setPrefInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    /** Stores the remote config: whole numbers as int settings, everything else as string settings. */
    public void putSettings(Context context, JSONObject config) {
        SharedPreferences.Editor editor = store(context).edit();
        // One editor and a single apply cover the whole object, so the config is saved as one
        // change.
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.opt(key);
            // intValue cuts a Long to int, so values beyond the int range wrap. If the same key
            // later arrives as text, it becomes a string setting, and getIntSetting on it then
            // throws.
            if (value instanceof Integer || value instanceof Long) {
                editor.putInt(key, ((Number) value).intValue());
            } else {
                // Doubles, booleans, nested objects and JSON null all land here: 2.5 is stored as
                // "2.5", true as "true", and a nested object as its JSON text.
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** JSON with single quotes for double quotes; org.json still reads it as the same object. */
    public String toSingleQuotes(String json) {
        // Every double quote is swapped, including the ones inside string values.
        return json.replace('"', '\'');
    }

    /**
     * From here on, each getter and setter pair maps one key, with the default given in the
     * getter: 0 for flags and counters, an empty string for text, and "0", meaning none, for the
     * city keys.
     */
    public int getDatabase(Context context) {
        return getInt(context, "database", 0);
    }

    public void setDatabase(Context context, int value) {
        putInt(context, "database", value);
    }

    public int getFirstRun(Context context) {
        return getInt(context, "first_run", 0);
    }

    public void setFirstRun(Context context, int value) {
        putInt(context, "first_run", value);
    }

    public int getSavedVersion(Context context) {
        return getInt(context, "version_code", 0);
    }

    public void setVersionCode(Context context, int value) {
        putInt(context, "version_code", value);
    }

    public void setShowHelp(Context context, int value) {
        putInt(context, "show_help", value);
    }

    /** Unix seconds of the last successful forecast update, 0 if there was none. */
    public long getLastUpdateUnix(Context context) {
        // This is read with getLong because setLastUpdate stores it as a long; getInt on this key
        // would throw.
        return store(context).getLong("last_update_unix", 0);
    }

    /** The time of the last update as display text, or null. */
    public String getLastUpdate(Context context) {
        return getString(context, "last_update", null);
    }

    public void setLastUpdate(Context context, long unixSeconds, String text) {
        // Both values go into one edit, so the number and the display text always describe the
        // same update.
        store(context).edit().putLong("last_update_unix", unixSeconds).putString("last_update", text).apply();
    }

    public int getV4Init(Context context) {
        return getInt(context, "v4_init", 0);
    }

    public void setV4Init(Context context, int value) {
        putInt(context, "v4_init", value);
    }

    public int getEqDatabase(Context context) {
        return getInt(context, "eq_database", 0);
    }

    public int getEqInitialAlerts(Context context) {
        return getInt(context, "eq_initial_alerts", 0);
    }

    public void setEqInitialAlerts(Context context, int value) {
        putInt(context, "eq_initial_alerts", value);
    }

    /** The current city's key ("LATandLNG"), "0" when none is chosen. */
    public String getCityCode(Context context) {
        return getString(context, "city", "0");
    }

    public void setCity(Context context, String city) {
        putString(context, "city", city);
    }

    public String getLocatedCity(Context context) {
        // As with the city key, "0" means no located city is stored.
        return getString(context, "located_city", "0");
    }

    public void setLocatedCity(Context context, String city) {
        putString(context, "located_city", city);
    }

    /** 1 = Celsius. */
    public int getTempUnit(Context context) {
        // With nothing stored the unit is 1, and the same holds for the wind unit below.
        return getInt(context, "temp_unit", 1);
    }

    public void setTempUnit(Context context, int value) {
        putInt(context, "temp_unit", value);
    }

    /** 1 = km/h. */
    public int getWindUnit(Context context) {
        return getInt(context, "wind_unit", 1);
    }

    public void setWindUnit(Context context, int value) {
        putInt(context, "wind_unit", value);
    }

    /** A null zone (no stored forecast) keeps the zone stored before. */
    public void setTimezone(Context context, String timezone) {
        if (timezone != null) {
            putString(context, "timezone", timezone);
        }
    }

    public String getCurrentTimezone(Context context) {
        // Falls back to a fixed zone id until a forecast has supplied one through setTimezone.
        return getString(context, "timezone", "Asia/Tehran");
    }

    public int getSelectedProvince(Context context) {
        // Province 1 is the default until another is stored.
        return getInt(context, "selected_province", 1);
    }

    public int getUpdateNeeded(Context context) {
        return getInt(context, "update_needed", 0);
    }

    public void setUpdateNeeded(Context context, int value) {
        putInt(context, "update_needed", value);
    }

    public int getCityAdd(Context context) {
        return getInt(context, "city_add", 0);
    }

    public void setCityAdd(Context context, int value) {
        putInt(context, "city_add", value);
    }

    public void setTimeCity(Context context, String city) {
        putString(context, "time_city", city);
    }

    public void setTimeCityName(Context context, String name) {
        putString(context, "time_city_name", name);
    }

    public String getTimeCityName(Context context) {
        return getString(context, "time_city_name", "");
    }

    public void setOfflineCity(Context context, String city) {
        putString(context, "offline_city", city);
    }

    public String getOfflineCity(Context context) {
        return getString(context, "offline_city", "");
    }

    public void setMarketCity(Context context, String city) {
        putString(context, "market_city", city);
    }

    public String getMarketCity(Context context) {
        return getString(context, "market_city", "");
    }

    public int getGpsNotif(Context context) {
        return getInt(context, "gps_notif", 0);
    }

    public void setGpsNotif(Context context, int value) {
        putInt(context, "gps_notif", value);
    }

    public int getSearchNotif(Context context) {
        return getInt(context, "search_notif", 0);
    }

    public void setSearchNotif(Context context, int value) {
        putInt(context, "search_notif", value);
    }

    public String getGeoCode(Context context) {
        return getString(context, "geo_code", "");
    }

    public int getNotifStatus(Context context) {
        return getInt(context, "notif_status", 0);
    }

    public void setNotifStatus(Context context, int value) {
        putInt(context, "notif_status", value);
    }

    public int getNotifDelay(Context context) {
        return getInt(context, "notif_delay", 0);
    }

    public void setNotifDelay(Context context, int value) {
        putInt(context, "notif_delay", value);
    }

    public int getPlayServicesChecked(Context context) {
        return getInt(context, "play_services_checked", 0);
    }

    public void setPlayServicesChecked(Context context, int value) {
        putInt(context, "play_services_checked", value);
    }

    public void setGoogleError(Context context, int value) {
        putInt(context, "google_error", value);
    }

    public String getEmail(Context context) {
        return getString(context, "email", "");
    }

    public String getPhone(Context context) {
        return getString(context, "phone", "");
    }

    public String getWebLink(Context context) {
        return getString(context, "web_link", "");
    }

    public void setWebLink(Context context, String link) {
        putString(context, "web_link", link);
    }
}
