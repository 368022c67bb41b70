// Stand-in for the Adad ad SDK (ir.adad.client): its entry point. Interstitials and closable videos fill with a
// local test ad on the main looper; set noFill from a test to make them fail to load.
package ir.adad.client;

import android.app.Activity;
import android.content.Context;

import ir.adad.client.reborn.AdadVideoAdListener;
import standin.AdScreen;

public class Adad {
    /** Set only by a test's own call: loads then fail. */
    public static boolean noFill;

    static InterstitialAdListener interstitialListener;
    static AdadVideoAdListener videoListener;

    public static void enableBannerAds() {
    }

    public static void prepareInterstitialAd(final InterstitialAdListener listener) {
        interstitialListener = listener;
        AdScreen.post(() -> {
            if (noFill) {
                listener.onAdFailedToLoad();
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public static void showInterstitialAd(Context context) {
        final InterstitialAdListener listener = interstitialListener;
        if (listener == null) {
            return;
        }
        AdScreen.show(context, "Adad", listener::onInterstitialAdDisplayed, listener::onInterstitialClosed);
    }

    public static void prepareClosableVideoAd(Activity activity, final AdadVideoAdListener listener) {
        videoListener = listener;
        AdScreen.post(() -> {
            if (noFill) {
                listener.onAdadVideoAdError(204, "No ad available");
            } else {
                listener.onAdadVideoAdLoad();
            }
        });
    }

    public static void showClosableVideoAd(Activity activity) {
        final AdadVideoAdListener listener = videoListener;
        if (listener == null) {
            return;
        }
        AdScreen.show(activity, "Adad video", () -> {
            listener.onAdadVideoAdShow();
            listener.onAdadVideoAdStart();
        }, () -> {
            listener.onAdadVideoAdComplete();
            listener.onAdadVideoAdClosed();
            listener.onAdadVideoAdDestroy();
        });
    }
}
