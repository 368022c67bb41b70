/*
 * Carries one AppLovin load result: rewarded loads fill incentivizedAd, interstitial loads fill
 * ad, and the empty form signals a placed banner. A stored holder counts as loaded only while
 * valid is true.
 */
package app.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;

public class AppLovinAdHolder {

    public AppLovinAdHolder() {
        valid = true;
    }

    public AppLovinAdHolder(AppLovinIncentivizedInterstitial incentivizedAd, String zoneId) {
        this.incentivizedAd = incentivizedAd;
        this.zoneId = zoneId;
    }

    public AppLovinAdHolder(AppLovinAd ad, String zoneId) {
        this.ad = ad;
        this.zoneId = zoneId;
    }

    public String zoneId;
    public AppLovinIncentivizedInterstitial incentivizedAd;
    public AppLovinAd ad;

    public boolean valid = true;
}
