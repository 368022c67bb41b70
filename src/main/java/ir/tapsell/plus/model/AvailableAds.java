/*
 * Records the ad type and which networks hold a ready ad. The constructor marks its first network
 * true, and more networks can be put into the map later.
 */
package ir.tapsell.plus.model;

import java.util.HashMap;

/**
 * The networks holding a loaded ad of one zone.
 */
public class AvailableAds {
    public AdTypeEnum adType;
    public HashMap<AdNetworkEnum, Boolean> availableAdNetwork = new HashMap<>();

    public AvailableAds(AdTypeEnum adType, AdNetworkEnum adNetwork) {
        this.adType = adType;
        availableAdNetwork.put(adNetwork, true);
    }
}
