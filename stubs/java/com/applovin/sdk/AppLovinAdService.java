// Stand-in for the AppLovin ad SDK: loads ads for a zone.
package com.applovin.sdk;

import standin.AdScreen;

public class AppLovinAdService {
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    /** Answers on the main looper: a test ad for the zone, or error 204 (no fill). */
    public static void load(final String zoneId, final AppLovinAdLoadListener listener) {
        AdScreen.post(() -> {
            if (AppLovinSdk.noFill) {
                listener.failedToReceiveAd(204);
            } else {
                listener.adReceived(new AppLovinAd(zoneId));
            }
        });
    }
}
