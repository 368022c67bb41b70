// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads): an interstitial.
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

public class InterstitialAd extends Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdScreen.show(context, "Facebook interstitial", () -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }, () -> listener.onInterstitialDismissed(this));
        return true;
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    void onLoadFailed(AdError error) {
        listener.onError(this, error);
    }
}
