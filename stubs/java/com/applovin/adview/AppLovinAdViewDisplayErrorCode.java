// Stand-in for the AppLovin ad SDK: why a banner view could not show.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
