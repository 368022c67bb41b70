// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only what AdMobAdapter
// calls. Loads are filled with local test ads unless a test sets noFill.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Set by a test's own call: every load answers "no fill". */
    public static boolean noFill;
    public static boolean initialized;

    public static void initialize(Context context) {
        // Only sets a flag; no SDK starts, unlike the real call.
        initialized = true;
    }

    /** The error a load or show reports, if any; null when the ad can be served. */
    public static String loadError() {
        return !initialized ? "not initialized" : noFill ? "No fill" : null;
    }

    /** Events of a shown full-screen ad. */
    public interface FullScreenContentCallback {
        void onAdShowedFullScreenContent();

        void onAdDismissedFullScreenContent();
    }

    public interface LoadCallback<T> {
        void onAdLoaded(T ad);

        void onAdFailedToLoad(String message);
    }
}
