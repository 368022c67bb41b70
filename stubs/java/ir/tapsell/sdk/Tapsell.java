// Stand-in for the Tapsell ad SDK (ir.tapsell.sdk): its entry point. Requests fill with a local test ad
// on the main looper; set noFill from a test to make every request answer "no ad".
package ir.tapsell.sdk;

import android.app.Application;
import android.content.Context;

import standin.AdScreen;

public class Tapsell {
    /** Set only by a test's own call: requests then answer onNoAdAvailable. */
    public static boolean noFill;

    static TapsellRewardListener rewardListener;
    private static int nextAdId;

    public static void setGDPR(boolean gdpr) {
    }

    /** The last consent the app handed on; null until it does. */
    public static Boolean gdprConsent;

    public static void setGDPRConsent(boolean consent) {
        gdprConsent = consent;
    }

    /**
     * Does nothing here; the real SDK sets itself up with the app id and configuration.
     */
    public static void initialize(Application application, TapsellConfiguration configuration, String appId) {
    }

    public static void setRewardListener(TapsellRewardListener listener) {
        rewardListener = listener;
    }

    public static void requestAd(Context context, final String zoneId, TapsellAdRequestOptions options,
                                 final TapsellAdRequestListener listener) {
        AdScreen.post(() -> {
            if (noFill) {
                listener.onNoAdAvailable();
            } else {
                listener.onAdAvailable(new TapsellAd(zoneId, newAdId()));
            }
        });
    }

    /** A fresh id for each test ad. */
    public static synchronized String newAdId() {
        return "test-ad-" + (++nextAdId);
    }
}
