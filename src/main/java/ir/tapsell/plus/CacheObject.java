/*
 * Holds one loaded native ad and records which network showed it; the constructor files the ids by
 * network.
 */
package ir.tapsell.plus;

import ir.tapsell.plus.model.AdNetworkEnum;

/**
 * A loaded native ad kept under a cache id, and the network that won its show.
 */
public class CacheObject {
    public AdNetworkEnum network;
    public AdNetworkEnum winner;
    public String tapsellAdId;
    public String adMobAdId;
    public String adMobZoneId;

    public CacheObject(AdNetworkEnum network, String zoneId, String adId) {
        this.network = network;
        // Only AD_MOB keeps the zone id; every other network, UNKNOWN included, stores just the ad
        // id in tapsellAdId.
        if (network == AdNetworkEnum.AD_MOB) {
            adMobZoneId = zoneId;
            adMobAdId = adId;
        } else {
            tapsellAdId = adId;
        }
    }

    public void win(AdNetworkEnum network) {
        winner = network;
    }
}
