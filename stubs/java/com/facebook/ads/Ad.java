// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads): a full-screen ad for one placement. It loads a local test ad on the
// main looper and shows it as a placeholder.
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

public abstract class Ad {
    final Context context;
    private final String placementId;
    boolean loaded;

    Ad(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        AdScreen.post(() -> {
            if (AudienceNetworkAds.noFill) {
                onLoadFailed(new AdError("No fill"));
            } else {
                loaded = true;
                onLoaded();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always false here; the real ad reports true once it has expired.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    abstract void onLoaded();

    abstract void onLoadFailed(AdError error);
}
