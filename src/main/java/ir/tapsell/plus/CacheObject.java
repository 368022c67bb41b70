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

    public CacheObject(AdNetworkEnum network, String uid, String tapsellAdUid) {
        this.network = network;
        if (network == AdNetworkEnum.AD_MOB) {
            adMobZoneId = uid;
            adMobAdId = tapsellAdUid;
        } else {
            tapsellAdId = tapsellAdUid;
        }
    }

    public void win(AdNetworkEnum network) {
        winner = network;
    }
}
