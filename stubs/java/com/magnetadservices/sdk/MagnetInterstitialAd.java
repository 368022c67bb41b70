// Stand-in for the Magnet ad SDK (com.magnetadservices.sdk): an interstitial. create() only keeps the context (it runs in a
// field initialiser, before the activity is set up); load() readies a local test ad on the main looper.
package com.magnetadservices.sdk;

import android.content.Context;

import standin.AdScreen;

public class MagnetInterstitialAd {
    private final Context context;
    private boolean ready;

    private MagnetInterstitialAd(Context context) {
        this.context = context;
    }

    public static MagnetInterstitialAd create(Context context) {
        return new MagnetInterstitialAd(context);
    }

    public void load(String unitId) {
        AdScreen.post(() -> ready = !MagnetMobileBannerAd.noFill);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            AdScreen.show(context, "Magnet", null, null);
        }
    }
}
