// Stand-in for the AppLovin ad SDK (com.applovin.sdk): one instance per SDK key. Loads fill with a local
// test ad on the main looper; set noFill from a test to make them fail.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    /** Set only by a test's own call: loads then answer failedToReceiveAd(204). */
    public static boolean noFill;

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    /**
     * Empty body: nothing starts here, unlike the real SDK, and loads work without it.
     */
    public void initializeSdk() {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
