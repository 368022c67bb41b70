/*
 * Ad networks the mediation knows; the getters map a missing network name to UNKNOWN.
 */
package ir.tapsell.plus.model;

public enum AdNetworkEnum {
    TAPSELL, AD_MOB, CHART_BOOST, UNITY_ADS, FACEBOOK, AD_COLONY, VUNGLE, APPLOVIN, UNKNOWN
}
