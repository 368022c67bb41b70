/*
 * Plain holder of each started network's app id; Chartboost is the only one that also keeps a
 * signature, and every field stays null until it is filled.
 */
package ir.tapsell.plus.model;

/**
 * The app ids of each started network, filled by AdNetworkInitializer.
 */
public class AdNetworksInfo {
    public String tapsellId;
    public String unityAdId;
    public String adMobId;
    public String chartBoostId;
    public String chartBoostSig;
    public String adColonyId;
    public String facebookId;
    public String appLovinId;
    public String vungleId;
}
