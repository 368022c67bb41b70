// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here): only what UnityAdsAdapter calls.
// A load is filled with a local test ad unless a test sets noFill; showing opens the shared placeholder.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

public class UnityAds {
    /** Set by a test's own call: every load answers "no fill". */
    public static boolean noFill;
    public static String gameId;
    public static Boolean gdprConsent;
    private static final Set<String> loaded = new HashSet<>();

    public interface IUnityAdsLoadListener {
        void onUnityAdsAdLoaded(String placementId);

        void onUnityAdsFailedToLoad(String placementId, String message);
    }

    public interface IUnityAdsShowListener {
        void onUnityAdsShowStart(String placementId);

        void onUnityAdsShowFailure(String placementId, String message);

        void onUnityAdsShowComplete(String placementId, boolean completed);
    }

    public static void initialize(Context context, String gameId) {
        UnityAds.gameId = gameId;
    }

    public static void setGdprConsent(Context context, boolean consent) {
        gdprConsent = consent;
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        AdScreen.post(() -> {
            if (gameId == null) {
                listener.onUnityAdsFailedToLoad(placementId, "not initialized");
            } else if (noFill) {
                listener.onUnityAdsFailedToLoad(placementId, "No fill");
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        if (!loaded.remove(placementId)) {
            AdScreen.post(() -> listener.onUnityAdsShowFailure(placementId, "not loaded"));
            return;
        }
        // Closing always reports the ad completed, so a skip never happens here, unlike the real
        // SDK.
        AdScreen.show(activity, "Unity Ads", () -> listener.onUnityAdsShowStart(placementId),
                () -> listener.onUnityAdsShowComplete(placementId, true));
    }
}
