/*
 * Ad formats a zone can serve, recorded per zone in AvailableAds.
 */
package ir.tapsell.plus.model;

public enum AdTypeEnum {
    REWARDED_VIDEO, INTERSTITIAL, NATIVE_BANNER, STANDARD_BANNER
}
