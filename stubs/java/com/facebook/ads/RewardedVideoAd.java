// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads): a rewarded video; closing the placeholder completes it.
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

public class RewardedVideoAd extends Ad {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdScreen.show(context, "Facebook rewarded video", () -> listener.onLoggingImpression(this), () -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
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
