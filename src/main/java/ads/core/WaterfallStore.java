/*
 * Keeps each zone's waterfall configuration in memory, backed by JSON in PreferencesManager.
 * getWaterfallMode starts a fetch through WebServices, and its success callback writes the model
 * to both the map and preferences. Readers check the map first and fall back to loadFromCache,
 * which parses the stored JSON and also puts the result into the map. WaterfallManager reads from
 * this class the mode, the zone for each step, the zone list used to count errors, and the
 * timeout.
 */
package ads.core;

import com.google.gson.Gson;

import retrofit2.Call;

import app.network.ApiCallback;
import app.network.WebServices;

import ir.tapsell.plus.model.DefaultErrorModel;
import ir.tapsell.plus.model.WaterfallAvailable;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.ZoneModel;

import java.util.HashMap;
import java.util.List;

public class WaterfallStore {

    public static WaterfallStore instance;
    /**
     * Keyed by zone id. loadFromCache can store a null value here, and get returns null for it
     * just as for a missing key.
     */
    public HashMap<String, WaterfallModel> waterfalls = new HashMap<>();

    public static WaterfallStore getInstance() {
        if (instance == null) {
            TapsellLogger.logDebug(false, "WaterfallStore", "make instance");
            instance = new WaterfallStore();
        }
        return instance;
    }

    /**
     * The fetched model reaches the map only through saveWaterfall in the success callback. The
     * decision below uses whatever the map or preferences hold at that point: no model gives
     * TAPSELL, an empty list gives NONE, and any entries give WATERFALL.
     */
    public WaterfallAvailable getWaterfallMode(String zoneId) {
        TapsellLogger.logDebug(false, "WaterfallStore", "get waterfall mode");
        updateWaterfall(zoneId);
        WaterfallModel waterfallModel = waterfalls.get(zoneId);
        if (waterfallModel == null) {
            waterfallModel = loadFromCache(zoneId);
        }
        if (waterfallModel == null) {
            TapsellLogger.logDebug(false, "WaterfallStore", "waterfall mode is tapsell");
            return WaterfallAvailable.TAPSELL;
        }
        if (waterfallModel.getWaterfall().size() == 0) {
            TapsellLogger.logDebug(false, "WaterfallStore", "waterfall mode is none");
            return WaterfallAvailable.NONE;
        }
        TapsellLogger.logDebug(false, "WaterfallStore", "waterfall mode is waterfall");
        return WaterfallAvailable.WATERFALL;
    }

    /**
     * Returns null when no model can be found; handleNetworkError then treats the zone count as 0.
     */
    public List<ZoneModel> getZones(String zoneId) {
        WaterfallModel waterfallModel = waterfalls.get(zoneId);

        if (waterfallModel == null) {
            waterfallModel = loadFromCache(zoneId);
        }
        if (waterfallModel == null) {
            return null;
        }
        return waterfallModel.getWaterfall();
    }

    /**
     * step is used directly as a list index, so callers must keep it below the list size. A
     * missing or empty waterfall returns null, which makes tickWaterfall fall back to Tapsell.
     */
    public ZoneModel getZoneModel(String zoneId, int step) {
        TapsellLogger.logDebug(false, "WaterfallStore", "get zone model " + step);
        WaterfallModel waterfallModel = waterfalls.get(zoneId);
        if (waterfallModel == null) {
            waterfallModel = loadFromCache(zoneId);
        }

        if (waterfallModel == null) {
            TapsellLogger.logDebug(false, "WaterfallStore", "null zone model");
            return null;
        }

        if (waterfallModel.getWaterfall().size() == 0) {
            TapsellLogger.logDebug(false, "WaterfallStore", "waterfall size is zero");
            return null;
        }
        return waterfallModel.getWaterfall().get(step);
    }

    /**
     * Reads only the map, with no preferences fallback, unlike the other getters.
     */
    public WaterfallModel getCachedWaterfall(String zoneId) {
        return waterfalls.get(zoneId);
    }

    public long getTimeout(String zoneId) {
        WaterfallModel waterfallModel = waterfalls.get(zoneId);
        // Reads only the map. A timeout of 1500 yields 10000, and 5000 yields 5000; values under
        // 2000 are never used.
        if (waterfallModel == null || waterfallModel.getTimeout() < 2000) {
            return 10000;
        }
        return waterfallModel.getTimeout();
    }

    public final void updateWaterfall(final String zoneId) {
        TapsellLogger.logDebug(false, "WaterfallStore", "update waterFall");

        WebServices.fetchWaterfall(SdkSession.getInstance().getAppId(), zoneId, new ApiCallback<WaterfallModel, DefaultErrorModel>() {
            @Override
            public void onSuccess(Call<WaterfallModel> call, WaterfallModel model) {
                saveWaterfall(zoneId, model);
            }

            @Override
            public void onErrorBody(Call<WaterfallModel> call, DefaultErrorModel errorModel) {
                // A failed fetch is only logged, and any model already held for the zone stays in
                // use.
                reportFetchFailure(errorModel.getName());
            }

            @Override
            public void onRequestError(Call<WaterfallModel> call, Throwable error) {
                reportFetchFailure(error.getMessage());
            }
        });
    }

    public final void reportFetchFailure(String message) {
        TapsellLogger.logError("WaterfallStore", "can't get waterfall: " + message);
    }

    public final void saveWaterfall(String zoneId, WaterfallModel waterfallModel) {
        TapsellLogger.logDebug(false, "WaterfallStore", "waterfall is ready");
        // The map is updated before serializing. If writing the JSON fails, the exception is
        // swallowed and the in-memory model is still used for this process.
        waterfalls.put(zoneId, waterfallModel);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(waterfallModel);
            PreferencesManager.getInstance().putString(zoneId, json);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception while reading or parsing yields null. Gson returns null for a null string, and
     * that null is also stored in the map.
     */
    public final WaterfallModel loadFromCache(String zoneId) {
        TapsellLogger.logDebug(false, "WaterfallStore", "load from cache");
        try {
            String jsonString = PreferencesManager.getInstance().getString(zoneId);
            Gson gson = new Gson();
            WaterfallModel waterfallModel = gson.fromJson(jsonString, WaterfallModel.class);
            waterfalls.put(zoneId, waterfallModel);
            return waterfallModel;
        } catch (Exception e) {
            return null;
        }
    }
}
