// Stand-in for the Facebook SDK's start-up wrapper (vendor.facebook): app id, start and data-use
// consent, kept for the stand-in ad classes.
package vendor.facebook;

import android.content.Context;

public class FacebookInitializer {
    public static String appId;
    public static boolean dataUseConsent;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void init(Context context) {
    }

    public static void setDataUseConsent(boolean consent) {
        dataUseConsent = consent;
    }
}
