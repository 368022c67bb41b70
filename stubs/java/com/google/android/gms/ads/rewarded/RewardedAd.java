// Stand-in for the Google Mobile Ads SDK's rewarded ad (an ad service, not rebuilt here): a local test
// ad; showing opens the shared placeholder and its close earns the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import standin.AdScreen;

public class RewardedAd {
    public final String adUnitId;

    public RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward();
    }

    public static void load(Context context, final String adUnitId, final MobileAds.LoadCallback<RewardedAd> callback) {
        AdScreen.post(() -> {
            String error = MobileAds.loadError();
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void show(Activity activity, final MobileAds.FullScreenContentCallback content,
                     final OnUserEarnedRewardListener reward) {
        // Closing always earns the reward, with no amount or type, unlike the real SDK.
        AdScreen.show(activity, "AdMob", content::onAdShowedFullScreenContent, () -> {
            reward.onUserEarnedReward();
            content.onAdDismissedFullScreenContent();
        });
    }
}
