// Stand-in for the Vungle SDK (an ad service, not rebuilt here): only what VungleAdapter calls.
// A load is filled with a local test ad unless a test sets noFill; playing opens the shared placeholder.
package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

public class Vungle {
    /** Set by a test's own call: every load answers "no fill". */
    public static boolean noFill;
    public static String appId;
    public static Boolean consent;
    private static final Set<String> loaded = new HashSet<>();

    public interface LoadAdCallback {
        void onAdLoad(String placementId);

        void onError(String placementId, String message);
    }

    public interface PlayAdCallback {
        void onAdStart(String placementId);

        void onAdEnd(String placementId, boolean completed);

        void onError(String placementId, String message);
    }

    public static void init(String appId, Context context) {
        Vungle.appId = appId;
    }

    public static void updateConsentStatus(boolean consent) {
        Vungle.consent = consent;
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        AdScreen.post(() -> {
            if (appId == null) {
                callback.onError(placementId, "not initialized");
            } else if (noFill) {
                callback.onError(placementId, "No fill");
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static void playAd(Context context, final String placementId, final PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            AdScreen.post(() -> callback.onError(placementId, "not loaded"));
            return;
        }
        // Closing always reports the ad completed, so a skip never happens here, unlike the real
        // SDK.
        AdScreen.show(context, "Vungle", () -> callback.onAdStart(placementId),
                () -> callback.onAdEnd(placementId, true));
    }
}
