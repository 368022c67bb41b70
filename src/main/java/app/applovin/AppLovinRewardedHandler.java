/*
 * Preloads AppLovin rewarded ads by zone and shows them with reward tracking. loadRewardedVideo
 * creates an incentivized interstitial for the zone and, once preloading succeeds, passes it to
 * the callback in a holder. showRewardedAd checks that the holder is ready, then shows it with
 * listeners that forward open, close, verified reward and validation failure to the shared
 * listener under the holder's zone.
 */
package app.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import ads.core.SdkSession;
import ads.core.TapsellLogger;
import app.core.callback.AdEventListener;

import java.util.Map;

public class AppLovinRewardedHandler {

    /**
     * Receives open, close, reward and error events; the manager gives the interstitial handler
     * the same listener.
     */
    public AdEventListener listener;

    public AppLovinRewardedHandler(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onAdFailed synchronously when no SDK is available; otherwise the outcome arrives
     * from the preload listener.
     */
    public void loadRewardedVideo(Context activity, final String zoneId, final AppLovinLoadCallback callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "requestRewardedVideoAd");
        AppLovinSdk sdk = AppLovinManager.getInstance(activity).initialize(activity, SdkSession.getInstance().adNetworksInfo.appLovinId);
        if (sdk == null) {
            TapsellLogger.logErrorWithTag("AppLovinRewardedVideo", "sdk not initialized");
            callback.onAdFailed("sdk not initialized");
            return;
        }

        final AppLovinIncentivizedInterstitial incentivized = AppLovinIncentivizedInterstitial.create(zoneId, sdk);

        incentivized.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "onRewardedVideoAdLoaded");
                // The holder keeps the incentivized object itself rather than the AppLovinAd,
                // because showing goes through that object.
                callback.onAdLoaded(new AppLovinAdHolder(incentivized, zoneId));
            }

            @Override
            public void failedToReceiveAd(int code) {
                TapsellLogger.logErrorWithTag("AppLovinRewardedVideo", "onRewardedVideoAdFailedToLoad " + code);
                // The failure text is FailedToLoad followed by the SDK error code.
                callback.onAdFailed("FailedToLoad " + code);
            }
        });

    }

    /**
     * Unlike the interstitial path, the SDK is not fetched again here; the holder's incentivized
     * object is shown directly.
     */
    public void showRewardedAd(Context activity, final AppLovinAdHolder response) {
        TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "show");

        // Only holders filled by loadRewardedVideo carry incentivizedAd; any other holder takes
        // the not-loaded branch.
        if (response != null && response.incentivizedAd != null) {

            AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd ad, Map responseMap) {
                    // AppLovin SDK will call this method if the user earned a reward
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "userRewardVerified");
                    // A verified reward is reported as onAdRewarded, which the manager maps to
                    // onRewarded.
                    listener.onAdRewarded(response.zoneId);
                }

                @Override
                public void userOverQuota(AppLovinAd ad, Map responseMap) {
                    // Over-quota and rejected rewards are only logged, so the caller gets neither
                    // a reward nor an error for them.
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Reward validation request exceeded quota with response: " + responseMap);
                }

                @Override
                public void userRewardRejected(AppLovinAd ad, Map responseMap) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Reward validation request was rejected with response: " + responseMap);
                }

                @Override
                public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Reward validation request failed with error code: " + responseCode);
                    // A failed validation reaches the caller as an error whose text is just the
                    // response code.
                    listener.onAdError(response.zoneId, String.valueOf(responseCode));

                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd ad) {

                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "User declined to view ad");
                }
            };

            AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Video Ended");
                }

                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Video Started");
                }
            };

            AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adHidden(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Ad Dismissed");
                    // Events use the zone stored in the holder, which is the key the manager used
                    // to store the holder and register the show listener.
                    listener.onAdClosed(response.zoneId);
                }

                @Override
                public void adDisplayed(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinRewardedVideo", "Ad Displayed");
                    listener.onAdOpened(response.zoneId);
                }
            };

            AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(true, "AppLovinRewardedVideo", "Ad Click");
                }
            };

            // A preloaded ad may stop being displayable between load and show; this check reports
            // that as an error instead of calling show.
            if (!response.incentivizedAd.isAdReadyToDisplay()) {
                TapsellLogger.logErrorWithTag("AppLovinRewardedVideo", "Ad is not ready to display.");
                listener.onAdError(response.zoneId, "Ad is not ready to display.");
                return;
            }

            // All four listeners are passed to this one show call, so reward, playback, display
            // and click events belong to this showing.
            response.incentivizedAd.show(activity, adRewardListener, videoListener, adDisplayListener, adClickListener);
        } else {
            TapsellLogger.logErrorWithTag("AppLovinRewardedVideo", "The ad wasn't loaded yet.");
            // Without a holder the zone is unknown, so the error is reported with a null zone.
            listener.onAdError(response == null ? null : response.zoneId, "The ad wasn't loaded yet.");
        }
    }
}
