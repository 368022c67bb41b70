// Stand-in for the AppLovin ad SDK: the user's consent.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Empty body: consent is not recorded, unlike the real SDK.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
