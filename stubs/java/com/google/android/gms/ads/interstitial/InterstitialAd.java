// Stand-in for the Google Mobile Ads SDK's interstitial ad (an ad service, not rebuilt here): a local
// test ad; showing opens the shared placeholder.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import standin.AdScreen;

public class InterstitialAd {
    public final String adUnitId;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, final MobileAds.LoadCallback<InterstitialAd> callback) {
        AdScreen.post(() -> {
            String error = MobileAds.loadError();
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void show(Activity activity, final MobileAds.FullScreenContentCallback content) {
        AdScreen.show(activity, "AdMob", content::onAdShowedFullScreenContent, content::onAdDismissedFullScreenContent);
    }
}
