/*
 * Persists the probe's settings and state in the app's default SharedPreferences through a lazily
 * created shared instance. Scalar values go through the typed get/put helpers at the end of the
 * class; each put opens its own editor and calls apply, so every setter is a separate write. Maps,
 * the geofence config and action lists are stored as Gson JSON strings and decoded on every read,
 * with an empty string read as absent. The JSON and location methods catch every Throwable and
 * pass it to logError, which discards it, so callers see null or no write.
 */
package app.probe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.geofence.GeofenceTestAction;
import app.geofence.SerializableLocation;
import app.geofence.model.TestConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class PreferenceStore {

    /**
     * Created once by getInstance; the public constructor can still make other instances, and all
     * of them read the same default preferences.
     */
    public static volatile PreferenceStore instance;
    public Context context;

    public PreferenceStore(Context context) {
        // Keeps the application context rather than the caller's, since the instance outlives any
        // one screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers can't both create an instance; after the first call the
     * context argument is ignored.
     */
    public static synchronized PreferenceStore getInstance(Context context) {

        if (instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    public final SharedPreferences getPreferences() {
        // Looked up on each call; no reference is cached in a field.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Every catch block that calls this sends its failure here, so the failure leaves no trace and
     * callers only see the fallback value.
     */
    public final void logError(Throwable e) {
        // Errors are ignored
    }

    /**
     * Generated once and then persisted: the first read finds "", creates a random UUID and stores
     * it, and later reads return that stored value. If the read itself throws, "" is returned.
     */
    public String getUniqueId() {
        String uniqueId = "";
        try {
            uniqueId = getPreferences().getString("SPROBE_UniqueID", "");
            if (uniqueId.isEmpty()) {
                uniqueId = UUID.randomUUID().toString();
                setUniqueId(uniqueId);
            }
        } catch (Exception ex) {
        }
        return uniqueId;

    }

    /**
     * Writes through apply; getUniqueId calls this right after generating the ID.
     */
    public void setUniqueId(String uniqueId) {
        putString("SPROBE_UniqueID", uniqueId);
    }

    public String getProbeLoginParams() {
        return getString("SPROBE_ProbeLoginParams", "");
    }

    public void setProbeLoginParams(String params) {
        putString("SPROBE_ProbeLoginParams", params);
    }

    /**
     * 0 means no login time has been stored yet.
     */
    public long getLastProbeLoginTime() {
        return getLong("SPROBE_LAST_PROBE_LOGIN", 0);
    }

    public void setLastProbeLoginTime(long lastLogin) {
        putLong("SPROBE_LAST_PROBE_LOGIN", lastLogin);
    }

    public long getLastProbeNetworkTime() {
        return getLong("SPROBE_LAST_PROBE_NETWORK", 0);
    }

    public void setLastProbeNetworkTime(long lastTime) {
        putLong("SPROBE_LAST_PROBE_NETWORK", lastTime);
    }


    // Background network tests enabled key
    private static final String SPROBE_BACKGROUND_NETWORK_TESTS_KEY = "SPROBE_BACKGROUND_NETWORK_TESTS_KEY";
    
    /**
     * Check if background network tests are enabled
     * @return true if background network tests are enabled, false otherwise
     */
    public boolean isBackgroundNetworkTestsEnabled() {
        // Defaults to true when the key was never written.
        return getBoolean(SPROBE_BACKGROUND_NETWORK_TESTS_KEY, true);
    }

    /**
     * Remove a specific grid start location point
     */
    public void removeGridStartLocationPoint(String locationName) {
        // Rewrites the whole JSON map: reads it, drops the name and serializes the rest. A name
        // not in the map still causes a rewrite; when no map is stored, nothing is written.
        try {
            Map<String, SerializableLocation> points = getGridStartLocationPoints();
            if (points == null) {
                return;
            }
            
            points.remove(locationName);
            
            // Save the updated list
            putString(GRID_START_LOCATION_POINT_KEY, new Gson().toJson(points));
            
        } catch (Throwable e) {
            logError(e);
        }
    }

    public float getUsedMbMobileConnection() {
        return getFloat(USED_MB_MOBILE_CONNECTION_KEY, 0f);
    }

    public void setUsedMbMobileConnection(float value) {
        // Overwrites the stored total; nothing here adds to it.
        putFloat(USED_MB_MOBILE_CONNECTION_KEY, value);
    }

    public long getLastMonthlyUpdateTime() {
        return getLong(LAST_MONTHLY_UPDATE_TIME_USED_MB_MOBILE_CONNECTION_KEY, 0);
    }

    public void setLastMonthlyUpdateTime(long time) {
        putLong(LAST_MONTHLY_UPDATE_TIME_USED_MB_MOBILE_CONNECTION_KEY, time);
    }

    public String getBackupLastConfigTestResult() {
        return getString(BACKUP_LAST_CONFIG_TEST_RESULT_KEY, "");
    }

    /**
     * Stored as given; "" is also what the getter returns when nothing is stored, so the two cases
     * cannot be told apart.
     */
    public void setBackupLastConfigTestResult(String value) {
        putString(BACKUP_LAST_CONFIG_TEST_RESULT_KEY, value);
    }

    /**
     * Read back by getConfigLastRequestTime at the end of the class.
     */
    public void setConfigLastRequestTime(long time) {
        putLong(SPROBE_CONFIG_LAST_REQUEST_TIME_KEY, time);
    }
    
    /**
     * Get grid start location points map
     */
    public HashMap<String, SerializableLocation> getGridStartLocationPoints() {
        // Returns null both when nothing is stored and when the JSON fails to parse, so callers
        // must handle null rather than expect an empty map.
        try {
            String json = getString(GRID_START_LOCATION_POINT_KEY, "");
            if (json.isEmpty()) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the generic HashMap type at runtime, so Gson
            // builds SerializableLocation values instead of generic maps.
            Type type = new TypeToken<HashMap<String, SerializableLocation>>() {
            }.getType();
            HashMap<String, SerializableLocation> map = new Gson().fromJson(json, type);
            return map;
        } catch (Throwable ex) {
            logError(ex);
            return null;
        }
    }
    
    /**
     * Get grid start location point JSON string
     */
    public String getGridStartLocationPointJson() {
        // Raw stored JSON, or "" when none is stored.
        return getString(GRID_START_LOCATION_POINT_KEY, "");
    }
    
    /**
     * Get geofence configuration
     */
    public TestConfig getGeofenceConfig() {
        try {
            String json = getString(GEOFENCE_CONFIG_KEY, "");
            if (json.isEmpty()) {
                return null;
            }
            // Gson fills a TestConfig from the JSON; a parse failure ends in the catch and returns
            // null.
            return new Gson().fromJson(json, TestConfig.class);
        } catch (Throwable ex) {
            logError(ex);
            return null;
        }
    }

    /**
     * Clears by storing "" instead of removing the key; getGeofenceConfig treats "" as absent and
     * returns null.
     */
    public void clearGeofenceConfig()
    {
        try {
        putString(GEOFENCE_CONFIG_KEY, "");
        } catch (Throwable ex) {
            logError(ex);
        }
    }
    
    /**
     * Get geofence action list
     */
    public Map<String, List<GeofenceTestAction>> getGeofenceActions() {
        try {
            String json = getString(GEOFENCE_ACTION_LIST_KEY, "");
            if (json.isEmpty()) {
                return null;
            }
            // Values are declared as ArrayList so Gson creates concrete lists, which the
            // List-typed map accepts.
            Type type = new TypeToken<Map<String, ArrayList<GeofenceTestAction>>>() {
            }.getType();
            Map<String, List<GeofenceTestAction>> map = new Gson().fromJson(json, type);
            return map;
        } catch (Throwable ex) {
            logError(ex);
            return null;
        }
    }
    
    /**
     * Set test background config
     * @param testBackgroundConfig config to store, ignored if null
     */
    public void setGeofenceConfig(TestConfig testBackgroundConfig) {
        // Null is ignored, so this cannot clear the config; clearGeofenceConfig does that.
        if (testBackgroundConfig == null) {
            return;
        }
        try {
            // Serialized with a fresh default Gson, the same kind that getGeofenceConfig uses to
            // read it back.
            String json = new Gson().toJson(testBackgroundConfig);
            putString(GEOFENCE_CONFIG_KEY, json);
        } catch (Throwable ex) {
            logError(ex);
        }
    }

    public void setGeofenceActions(Map<String, List<GeofenceTestAction>> actions) {
        try {
            // An empty map returns without writing, so previously stored actions stay; a null map
            // throws here, and the catch passes it to logError.
            if (actions.isEmpty()) {
                return;
            }
            String json = new Gson().toJson(actions);
            putString(GEOFENCE_ACTION_LIST_KEY, json);
        } catch (Throwable ex) {
            logError(ex);
        }
    }

    /**
     * Grid Start Location Point Key
     */
    private static final String GRID_START_LOCATION_POINT_KEY = "SPROBE_GRID_START_LOCATION_POINT_KEY";
    
    /**
     * Save a grid start location point under the given name
     */
    public void saveGridStartLocationPoint(String locationName, Location location) {
        // Adds or replaces the entry for locationName, creates the map when none is stored yet,
        // then rewrites the whole JSON.
        if (location == null) {
            return;
        }
        try {
            SerializableLocation serializableLocation = SerializableLocation.fromLocation(location);
            // A null return from fromLocation is treated as nothing to save.
            if (serializableLocation == null) {
                return;
            }
            Map<String, SerializableLocation> list = getGridStartLocationPoints();
            if (list == null) {
                list = new HashMap<>();
            }
            list.put(locationName, serializableLocation);
            String json = new Gson().toJson(list);
            putString(GRID_START_LOCATION_POINT_KEY, json);
        } catch (Throwable e) {
            logError(e);
        }
    }

    private static final String SAVED_LOCATION_LAT_KEY = "SPROBE_LOCATION_LAT_KEY";
    private static final String SAVED_LOCATION_LON_KEY = "SPROBE_LOCATION_LON_KEY";
    private static final String SAVED_LOCATION_ACC_KEY = "SPROBE_LOCATION_ACC_KEY";
    private static final String SAVED_LOCATION_PROVIDER_KEY = "SPROBE_LOCATION_PROVIDER_KEY";
    private static final String SAVED_LOCATION_TIME_KEY = "SPROBE_LOCATION_TIME_KEY";

    /**
     * Last known location, stored as separate string keys
     *
     */
    public Location getLastLocation() {
        try {
            // All five keys are needed; if any is missing, null is returned instead of a partly
            // filled Location.
            String latStr = getString(SAVED_LOCATION_LAT_KEY, null);
            String lonStr = getString(SAVED_LOCATION_LON_KEY, null);
            String accStr = getString(SAVED_LOCATION_ACC_KEY, null);
            String provider = getString(SAVED_LOCATION_PROVIDER_KEY, null);
            String time = getString(SAVED_LOCATION_TIME_KEY, null);
            if (latStr == null || lonStr == null || accStr == null || provider == null || time == null) {
                return null;
            }
            Location location = new Location(provider);
            // A number string that fails to parse throws and ends in the catch, which also leads
            // to null.
            location.setLatitude(Double.parseDouble(latStr));
            location.setLongitude(Double.parseDouble(lonStr));
            location.setAccuracy(Float.parseFloat(accStr));
            location.setTime(Long.parseLong(time));
            return location;
        } catch (Throwable ex) {
            logError(ex);
        }

        return null;
    }

    /**
     * Store the last known location
     * @param location location to store, ignored if null
     */
    public void setLastLocation(Location location) {
        if (location == null) {
            return;
        }
        try {
            // Each putString is its own apply, so the five values land as five separate writes.
            // String.valueOf(52.52) stores "52.52", which Double.parseDouble reads back exactly.
            putString(SAVED_LOCATION_LAT_KEY, String.valueOf(location.getLatitude()));
            putString(SAVED_LOCATION_LON_KEY, String.valueOf(location.getLongitude()));
            putString(SAVED_LOCATION_ACC_KEY, String.valueOf(location.getAccuracy()));
            // If getProvider returns null, putString with null removes that key, and
            // getLastLocation then returns null.
            putString(SAVED_LOCATION_PROVIDER_KEY, location.getProvider());
            putString(SAVED_LOCATION_TIME_KEY, String.valueOf(location.getTime()));
        } catch (Throwable ex) {
            logError(ex);
        }
    }

    /**
     * Get stored test location coordinates, null if not available
     * @param key location key
     * @return latitude and longitude
     */
    public Double[] getTestLocationCoordinates(String key) {
        try {
            String json = getString(LAST_TEST_LOCATIONS_KEY, "");
            if (json.isEmpty()) {
                return null;
            }
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> list = new Gson().fromJson(json, type);
            // A missing key or a null value returns null before any parsing.
            if (!list.containsKey(key) || list.get(key) == null) {
                return null;
            }

            String latLongValue = list.get(key);
            // split takes a regex in which | means alternation, so it is quoted; "52.5|13.4" gives
            // [52.5, 13.4]. A value without | makes latLong[1] throw, which ends in the catch and
            // returns null.
            String[] latLong = latLongValue.split(Pattern.quote("|"));
            return new Double[]{Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1])};
        } catch (Throwable e) {
            logError(e);
        }

        return null;
    }

    /**
     * Same JSON map as getTestLocationCoordinates, returned as raw strings; null when absent or
     * unparsable.
     */
    public HashMap<String, String> getLastTestLocations() {
        try {
            String json = getString(LAST_TEST_LOCATIONS_KEY, "");
            if (json.isEmpty()) {
                return null;
            }
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();

            HashMap<String, String> list = new Gson().fromJson(json, type);
            return list;
        } catch (Throwable e) {
            logError(e);
        }

        return null;
    }
    
    /**
     * Replaces the whole stored map; null is ignored and the old map stays.
     */
    public void setLastTestLocations(HashMap<String, String> testLocations) {
        if (testLocations == null) {
            return;
        }
        try {
            String json = new Gson().toJson(testLocations);
            putString(LAST_TEST_LOCATIONS_KEY, json);
        } catch (Throwable e) {
            logError(e);
        }
    }

    private static final String LAST_TEST_LOCATIONS_KEY = "SPROBE_LAST_TEST_LOCATIONS_KEY";
    private static final String LAST_WIFI_BSSID_KEY = "SPROBE_LAST_WIFI_BSSID_KEY";

    public String getLastWifiBssid() {
        return getPreferences().getString(LAST_WIFI_BSSID_KEY, "");
    }

    /**
     * These three setters use the editor directly, with the same effect as putString.
     */
    public void setLastWifiBssid(String lastBssid) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(LAST_WIFI_BSSID_KEY, lastBssid);
        editor.apply();
    }

    private static final String LAST_FCM_TOKEN_KEY = "SPROBE_LAST_FCM_TOKEN_KEY";
    
    public String getLastFcmToken() {
        return getPreferences().getString(LAST_FCM_TOKEN_KEY, "");
    }
    
    public void setLastFcmToken(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(LAST_FCM_TOKEN_KEY, token);
        editor.apply();
    }

    private static final String LAST_CONNECTION_TYPE_KEY = "SPROBE_LAST_CONNECTION_TYPE_KEY";
    private static final String SPROBE_CONFIG_LAST_REQUEST_TIME_KEY = "SPROBE_CONFIG_LAST_REQUEST_TIME_KEY";
    private static final String USED_MB_MOBILE_CONNECTION_KEY = "SPROBE_USED_MB_MOBILE_CONNECTION_KEY";
    private static final String LAST_MONTHLY_UPDATE_TIME_USED_MB_MOBILE_CONNECTION_KEY = "SPROBE_LAST_MONTHLY_UPDATE_TIME_USED_MB_MOBILE_CONNECTION_KEY";
    private static final String BACKUP_LAST_CONFIG_TEST_RESULT_KEY = "SPROBE_BACKUP_LAST_CONFIG_TEST_RESULT_KEY";

    public String getLastConnectionType() {
        return getPreferences().getString(LAST_CONNECTION_TYPE_KEY, "");
    }

    public void setLastConnectionType(String connectionType) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(LAST_CONNECTION_TYPE_KEY, connectionType);
        editor.apply();
    }


    private static final String GEOFENCE_CONFIG_KEY = "SPROBE_GEOFENCE_CONFIG_KEY";
    private static final String GEOFENCE_ACTION_LIST_KEY = "SPROBE_GEOFENCE_ACTION_LIST_KEY";

    /**
     * Defaults to true until the key is written; no setter for it appears in this class.
     */
    public boolean isGdpr() {
        return getBoolean("SPROBE_IS_GDPR", true);
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk in the background,
     * returning no success flag.
     */
    public final void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public final float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    /**
     * In SharedPreferences a null value removes the key, so a later getString returns the default.
     */
    public final void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public final String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Longs here hold times such as the login, config request and monthly update timestamps.
     */
    public final void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public final long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    private static final String REPORT_WIFI_NETWORKS_KEY = "SPROBE_ReportWifiNetworks";


    /**
     * Whether wifi networks should be reported; defaults to true.
     * @return boolean
     */
    public Boolean getReportWifiNetworks() {

        // The primitive from getBoolean is boxed, so this is never null.
        Boolean value = getBoolean(REPORT_WIFI_NETWORKS_KEY, true);
        return value;
    }

    public void setReportWifiNetworks(Boolean newVal) {
        // Unboxes newVal, so passing null throws NullPointerException.
        putBoolean(REPORT_WIFI_NETWORKS_KEY, newVal);
    }

    public String getPostResultUrl(String defaultUrl) {
        // Returns the caller's defaultUrl until a URL has been stored.
        return getString("SPROBE_POSTResultURL", defaultUrl);
    }
    
    public void setPostResultUrl(String url) {
        putString("SPROBE_POSTResultURL", url);
    }
    
    public long getConfigNotFoundLastTimestamp() {
        // 0 means no timestamp has been stored.
        return getLong("SPROBE_CONFIG_NOT_FOUND_LAST_TIMESTAMP_KEY", 0);
    }
    
    public void setConfigNotFoundLastTimestamp(long timestamp) {
        putLong("SPROBE_CONFIG_NOT_FOUND_LAST_TIMESTAMP_KEY", timestamp);
    }

    public long getConfigLastRequestTime() {
        return getLong(SPROBE_CONFIG_LAST_REQUEST_TIME_KEY, 0);
    }
}
