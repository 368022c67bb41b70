/*
 * Tracks, per zone id, which ad networks have reported a loaded ad and how many errors the zone
 * has seen. putAvailable creates or extends the zone's AvailableAds entry. isAvailable and
 * getAvailableAds read that entry, and clear drops both the entry and the error count. ShowManager
 * checks availability before showing and calls clear once a show finishes or fails.
 */
package ads.core;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.model.AvailableAds;

import java.util.HashMap;

public class ResponseManager {

    public static ResponseManager instance;
    public HashMap<String, AvailableAds> availableAds = new HashMap<>();
    public HashMap<String, Integer> errorCounts = new HashMap<>();

    public static ResponseManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ResponseManager",
                    "make instance");
            instance = new ResponseManager();
        }
        return instance;
    }

    public void clear(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "ResponseManager",
                "clear");
        availableAds.remove(zoneId);
        errorCounts.remove(zoneId);
    }

    public boolean isAvailable(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "ResponseManager",
                "is available? " + zoneId);
        AvailableAds availableAds = getAvailableAds(zoneId);
        if (availableAds == null)
            return false;

        // A zone counts as available only if at least one network is recorded; an entry with an
        // empty network map returns false.
        return availableAds.availableAdNetwork.size() > 0;
    }

    public AvailableAds getAvailableAds(String zoneId) {
        return availableAds.get(zoneId);
    }

    public void putAvailable(String zoneId, AdTypeEnum adType, AdNetworkEnum adNetwork) {
        TapsellLogger.logDebugWithTag(
                false,
                "ResponseManager",
                "put " + adNetwork.name());

        AvailableAds availableAds = getAvailableAds(zoneId);
        if (availableAds == null) {
            // The adType argument is used only when the zone's entry is created. Later calls for
            // the same zone add their network to the existing entry and ignore their adType.
            this.availableAds.put(zoneId, new AvailableAds(adType, adNetwork));
        } else {
            availableAds.availableAdNetwork.put(adNetwork, true);
        }
    }

    public Integer incrementErrorCount(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "ResponseManager",
                "put error " + zoneId);

        // A missing count starts at 0, so the first call returns 1, the third returns 3, and so on
        // until clear resets the zone.
        Integer errorCount = errorCounts.get(zoneId);
        if (errorCount == null) {
            errorCount = 0;
        }

        errorCount++;

        errorCounts.put(zoneId, errorCount);
        return errorCount;
    }
}
