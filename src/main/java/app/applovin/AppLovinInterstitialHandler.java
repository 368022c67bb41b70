/*
 * Loads AppLovin interstitial ads by zone and later shows them in a dialog. loadInterstitial asks
 * the SDK's ad service for the next ad and passes a holder with that ad and its zone to the
 * callback. showInterstitialAd builds a fresh dialog for the holder and forwards display, hide and
 * error events to the shared listener.
 */
package app.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import ads.core.SdkSession;
import ads.core.TapsellLogger;
import app.core.callback.AdEventListener;

public class AppLovinInterstitialHandler {
    /**
     * Receives open, close and error events during a show; the manager supplies it.
     */
    public AdEventListener listener;

    public AppLovinInterstitialHandler(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onAdFailed synchronously when the SDK cannot be obtained; otherwise the result
     * arrives through the SDK load listener.
     */
    public void loadInterstitial(Context context, final String zoneId, final AppLovinLoadCallback callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "requestInterstitialAd");

        AppLovinSdk sdk = AppLovinManager.getInstance(context).initialize(context, SdkSession.getInstance().adNetworksInfo.appLovinId);
        if (sdk == null) {
            TapsellLogger.logErrorWithTag("AppLovinInterstitial", "sdk not initialized");
            callback.onAdFailed("sdk not initialized");
            return;
        }

        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "onInterstitialLoaded");
                callback.onAdLoaded(new AppLovinAdHolder(ad, zoneId));
            }

            @Override
            public void failedToReceiveAd(int code) {
                TapsellLogger.logErrorWithTag("AppLovinInterstitial", "onInterstitialFailedToLoad " + code);
                // The failure text is only the SDK error code as digits; for example, -1 becomes
                // "-1".
                callback.onAdFailed("" + code);
            }
        });
    }

    public void showInterstitialAd(Context activity, AppLovinAdHolder response) {
        TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "show");
        // The SDK is fetched again at show time. If that fails, the error goes to the listener,
        // with a null zone when no holder was passed.
        AppLovinSdk sdk = AppLovinManager.getInstance(activity).initialize(activity, SdkSession.getInstance().adNetworksInfo.appLovinId);
        if (sdk == null) {
            TapsellLogger.logErrorWithTag("AppLovinInterstitial", "sdk not initialized");
            listener.onAdError(response == null ? null : response.zoneId, "sdk not initialized");
            return;
        }
        // Only holders filled by loadInterstitial carry ad; a rewarded or banner holder lands in
        // the not-loaded branch.
        if (response != null && response.ad != null) {
            // A new dialog is created for each show, so listeners from an earlier show are not
            // reused.
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, activity);

            dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "onInterstitialDisplayed");
                    // This is reported as onAdOpened, which the manager turns into onOpened for
                    // the zone.
                    listener.onAdOpened(ad.getZoneId());
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "onInterstitialHidden");
                    // Open and close use the zone reported by the ad itself, while the error paths
                    // use the holder's zoneId.
                    listener.onAdClosed(ad.getZoneId());
                }
            });

            dialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(true, "AppLovinInterstitial", "onInterstitialClicked");
                }
            });

            dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "onInterstitialVideoPlaybackBegan");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinInterstitial", "onInterstitialVideoPlaybackEnded");

                }
            });
            // Renders the ad that was already loaded rather than fetching a new one.
            dialog.showAndRender(response.ad);

        } else {
            TapsellLogger.logErrorWithTag("AppLovinInterstitial", "The ad wasn't loaded yet.");
            listener.onAdError(response == null ? null : response.zoneId, "The ad wasn't loaded yet.");
        }
    }

}
