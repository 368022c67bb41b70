/*
 * Loads and shows Facebook rewarded videos for FacebookManager. Each requestRewardedVideo call
 * builds a new RewardedVideoAd. Its listener sends load results to the given FacebookLoadListener
 * and sends impression, completion and close events to the shared AdEventListener under the
 * captured placement id. show calls the SDK's show only after the ad is present, loaded and not
 * invalidated.
 */
package app.ads.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import ads.core.TapsellLogger;

import app.core.callback.AdEventListener;

public class FacebookRewardedVideoController {

    public AdEventListener callback;

    public FacebookRewardedVideoController(AdEventListener callback) {
        this.callback = callback;
    }

    public static AdEventListener getCallback(FacebookRewardedVideoController controller) {
        return controller.callback;
    }

    public void requestRewardedVideo(Context context, final String placementId, final FacebookLoadListener listener) {
        TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "requestRewardedVideoAd");
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, placementId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "onRewardedVideoAdLoggingImpression");
                // The opened event is sent from the impression callback, so onOpened reaches the
                // show listener when the SDK logs the impression.
                getCallback(FacebookRewardedVideoController.this).onAdOpened(placementId);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                TapsellLogger.logErrorWithTag("FacebookRewardedVideo", "onRewardedVideoAdFailedToLoad " + adError.getErrorMessage());
                // The failure text is prefixed with "FailedToLoad ", unlike the interstitial
                // controller, which passes the plain message.
                listener.onAdFailed("FailedToLoad " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "onRewardedVideoAdLoaded");
                // Wraps the captured rewardedVideoAd, so the stored FacebookAd holds the object
                // whose listener was set here.
                listener.onAdLoaded(new FacebookAd(rewardedVideoAd, placementId));
            }

            @Override
            public void onAdClicked(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "onRewardedVideoAdClicked");
            }

            @Override
            public void onRewardedVideoCompleted() {
                TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "onRewardedVideoCompleted");
                // Completion is reported as onAdRewarded, which FacebookManager turns into
                // onRewarded.
                getCallback(FacebookRewardedVideoController.this).onAdRewarded(placementId);
            }

            @Override
            public void onRewardedVideoClosed() {
                TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "onRewardedVideoAdClosed");
                getCallback(FacebookRewardedVideoController.this).onAdClosed(placementId);
            }
        });
        rewardedVideoAd.loadAd();
    }

    public void show(FacebookAd facebookAd) {
        TapsellLogger.logDebugWithTag(false, "FacebookRewardedVideo", "show");
        // Same order as the interstitial check: absent, missing or not loaded, then invalidated.
        // Only an ad that passes all three is shown.
        if (facebookAd == null || facebookAd.rewardedVideoAd == null || !facebookAd.rewardedVideoAd.isAdLoaded()) {
            callback.onAdError(facebookAd == null ? null : facebookAd.placementId, "The ad wasn't loaded yet.");
            TapsellLogger.logErrorWithTag("FacebookRewardedVideo", "The ad wasn't loaded yet.");
        } else if (facebookAd.rewardedVideoAd.isAdInvalidated()) {
            callback.onAdError(facebookAd.placementId, "The ad is expired.");
            TapsellLogger.logErrorWithTag("FacebookRewardedVideo", "The ad is expired.");
        } else {
            facebookAd.rewardedVideoAd.show();
        }
    }
}
