// Stand-in for the AppLovin ad SDK: the banner sizes.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER, MREC, LEADER
}
