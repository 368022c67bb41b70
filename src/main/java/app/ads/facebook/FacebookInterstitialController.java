/*
 * Loads and shows Facebook interstitials for FacebookManager. requestInterstitial creates a new
 * InterstitialAd on each call and reports load success or failure to the given
 * FacebookLoadListener. Display and dismissal go to the shared AdEventListener, keyed by the ad's
 * placement id. show checks the wrapped ad before showing it and turns a missing, unloaded or
 * expired ad into onAdError.
 */
package app.ads.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ads.core.TapsellLogger;

import app.core.callback.AdEventListener;

public class FacebookInterstitialController {

    public AdEventListener callback;

    public FacebookInterstitialController(AdEventListener callback) {
        this.callback = callback;
    }

    public static AdEventListener getCallback(FacebookInterstitialController controller) {
        return controller.callback;
    }

    public void requestInterstitial(Context context, final String placementId, final FacebookLoadListener listener) {
        TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "requestInterstitial");
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "onInterstitialOpened");
                // Here the placement id comes from the SDK's Ad object, while the load results use
                // the captured placementId.
                getCallback(FacebookInterstitialController.this).onAdOpened(ad.getPlacementId());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "onInterstitialDismissed");
                getCallback(FacebookInterstitialController.this).onAdClosed(ad.getPlacementId());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                TapsellLogger.logErrorWithTag("FacebookInterstitial", "onInterstitialFailedToLoad " + adError.getErrorMessage());
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null on.
                listener.onAdFailed("" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "onInterstitialLoaded");
                // The captured interstitialAd is wrapped rather than the Ad argument, so the
                // FacebookAd holds the object whose listener was set here.
                listener.onAdLoaded(new FacebookAd(interstitialAd, placementId));
            }

            @Override
            public void onAdClicked(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "onInterstitialClicked");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "onInterstitialLoggingImpression");
            }
        });
        interstitialAd.loadAd();
    }

    public void show(FacebookAd facebookAd) {
        TapsellLogger.logDebugWithTag(false, "FacebookInterstitial", "show");
        // Checks run in order: a missing wrapper, a missing or unloaded interstitial, then an
        // invalidated one. A null facebookAd reports a null placement id.
        if (facebookAd == null || facebookAd.interstitialAd == null || !facebookAd.interstitialAd.isAdLoaded()) {
            callback.onAdError(facebookAd == null ? null : facebookAd.placementId, "The ad wasn't loaded yet.");
            TapsellLogger.logErrorWithTag("FacebookInterstitial", "The ad wasn't loaded yet.");
        } else if (facebookAd.interstitialAd.isAdInvalidated()) {
            callback.onAdError(facebookAd.placementId, "The ad is expired.");
            TapsellLogger.logErrorWithTag("FacebookInterstitial", "The ad is expired.");
        } else {
            facebookAd.interstitialAd.show();
        }
    }
}
