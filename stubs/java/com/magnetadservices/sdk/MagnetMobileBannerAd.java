// Stand-in for the Magnet ad SDK (com.magnetadservices.sdk): a banner loaded into a given layout as a labelled placeholder; set
// noFill from a test to make loads answer onFail.
package com.magnetadservices.sdk;

import android.content.Context;
import android.view.ViewGroup;

import standin.AdScreen;

public class MagnetMobileBannerAd {
    /** Set only by a test's own call: banner and interstitial loads then fail. */
    public static boolean noFill;

    private final Context context;
    private MagnetAdLoadListener listener;

    private MagnetMobileBannerAd(Context context) {
        this.context = context;
    }

    public static MagnetMobileBannerAd create(Context context) {
        return new MagnetMobileBannerAd(context);
    }

    public void setAdLoadListener(MagnetAdLoadListener listener) {
        this.listener = listener;
    }

    public void load(String unitId, final ViewGroup container) {
        AdScreen.post(() -> {
            if (noFill) {
                if (listener != null) listener.onFail(204, "No ad available");
                return;
            }
            container.addView(AdScreen.label(context, "Magnet test banner"));
            if (listener != null) listener.onReceive();
        });
    }
}
