/*
 * Coordinates Facebook Audience Network interstitial and rewarded-video ads, keyed by placement
 * id. requestAd checks that the Facebook classes are present and routes by ad type to a
 * controller, unless ads already holds a valid ad of that type. A loaded ad is stored in ads and
 * reported as a win. showAd records the caller's AdShowListener, hands the stored ad to the
 * matching controller and removes it. Controller events return through callback and reach the
 * listener stored for that placement id.
 */
package app.ads.facebook;

import android.app.Application;
import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import vendor.facebook.FacebookInitializer;

import ads.core.TapsellLogger;
import ads.core.AdUtils;
import ads.core.SdkSession;
import ads.core.PendingRequest;
import ads.core.ReportManager;
import ads.core.ShowRequest;

import app.core.callback.AdEventAdapter;
import app.core.callback.AdEventListener;
import app.network.WebServices;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

import java.util.HashMap;

public class FacebookManager {

    /**
     * Lazily created shared instance; later getInstance calls ignore their application argument.
     */
    public static FacebookManager instance;

    public static FacebookManager getInstance(Application application) {
        if (instance == null)
            instance = new FacebookManager(application);

        return instance;
    }

    /**
     * Both controllers are built on first use with callback, so events from either one reach this
     * manager.
     */
    public FacebookRewardedVideoController rewardedVideoController;
    public FacebookInterstitialController interstitialController;
    /**
     * One stored ad per placement id, put by storeResponse and removed by showInterstitial or
     * showRewardedVideo. An interstitial and a rewarded ad for the same id replace each other.
     */
    public HashMap<String, FacebookAd> ads = new HashMap<>();
    /**
     * Show listeners per placement id. showAd overwrites entries and this class never removes
     * them.
     */
    public HashMap<String, AdShowListener> showListeners = new HashMap<>();

    /**
     * Same mapping as the Chartboost adapter. onAdRewarded is sent on video completion.
     */
    public AdEventListener callback = new AdEventListener() {

        @Override
        public void onAdOpened(String placementId) {
            dispatchOpened(FacebookManager.this, placementId);
        }

        @Override
        public void onAdRewarded(String placementId) {
            dispatchRewarded(FacebookManager.this, placementId);
        }

        @Override
        public void onAdClosed(String placementId) {
            dispatchClosed(FacebookManager.this, placementId);
        }

        @Override
        public void onAdError(String placementId, String error) {
            dispatchError(FacebookManager.this, placementId, error);
        }

    };

    public FacebookManager(Application application) {
        initialize(application);
    }

    /**
     * Starts Audience Network only when both Facebook classes load; the init listener only logs
     * the result message.
     */
    public final void initialize(Application application) {
        if (AdUtils.isClassAvailable("com.facebook.ads.AudienceNetworkAds") && AdUtils.isClassAvailable("com.facebook.FacebookSdk")) {
            TapsellLogger.logDebugWithTag(false, "FacebookImp", "initialize");
            AudienceNetworkAds.buildInitSettings(application)
                    .withInitListener(result -> TapsellLogger.logDebugWithTag(false, "FacebookImp", "AudienceNetworkInitializeReady" + result.getMessage()))
                    .initialize();
        } else
            TapsellLogger.logErrorWithTag("FacebookImp", "facebook imp error");
    }

    /**
     * Static and separate from initialize. It takes the app id from SdkSession, sets it before
     * FacebookInitializer.init and applies consent after, and does nothing when the id is null or
     * empty.
     */
    public static void configure(Context context, boolean hasConsent) {
        if (AdUtils.isClassAvailable("com.facebook.ads.AudienceNetworkAds") && AdUtils.isClassAvailable("com.facebook.FacebookSdk")) {
            String appId = SdkSession.getInstance().adNetworksInfo.facebookId;
            if (!AdUtils.isNullOrEmpty(appId)) {
                FacebookInitializer.setAppId(appId);
                FacebookInitializer.init(context);
                FacebookInitializer.setDataUseConsent(hasConsent);
            }
        } else
            TapsellLogger.logErrorWithTag("FacebookImp", "facebook imp error");
    }

    /**
     * Passes the hash straight to AdSettings, with no class check.
     */
    public static void addTestDevice(String testDeviceHash) {
        AdSettings.addTestDevice(testDeviceHash);
    }

    /**
     * Types other than INTERSTITIAL and REWARDED_VIDEO match no case and get no callback. When the
     * classes are missing, the error goes to both ReportManager and adEventAdapter.
     */
    public void requestAd(Context context, PendingRequest pendingRequest, String placementId, AdEventAdapter adEventAdapter) {
        if (AdUtils.isClassAvailable("com.facebook.ads.AudienceNetworkAds") && AdUtils.isClassAvailable("com.facebook.FacebookSdk")) {
            TapsellLogger.logDebugWithTag(false, "FacebookImp", "requestAd");
            switch (pendingRequest.adType) {
                case INTERSTITIAL:
                    requestInterstitial(context, pendingRequest.adId, placementId, adEventAdapter);
                    break;
                case REWARDED_VIDEO:
                    requestRewardedVideo(context, pendingRequest.adId, placementId, adEventAdapter);
                    break;
            }
        } else {
            TapsellLogger.logErrorWithTag("FacebookImp", "facebook imp error");
            ReportManager.getInstance().onError(pendingRequest.adId, AdNetworkEnum.FACEBOOK, "facebook imp error");
            adEventAdapter.onAdFailed("facebook imp error");
        }
    }

    /**
     * Unlike the Chartboost adapter, this stores the listener before the class check, so it is
     * registered even on the error branch, where it also gets onError directly.
     */
    public void showAd(ShowRequest showRequest, String placementId, AdTypeEnum adType) {
        TapsellLogger.logDebugWithTag(false, "FacebookImp", "showAd");
        showListeners.put(placementId, showRequest.listener);
        if (AdUtils.isClassAvailable("com.facebook.ads.AudienceNetworkAds") && AdUtils.isClassAvailable("com.facebook.FacebookSdk")) {
            switch (adType) {
                case INTERSTITIAL:
                    showInterstitial(placementId);
                    break;
                case REWARDED_VIDEO:
                    showRewardedVideo(placementId);
                    break;
            }
        } else {
            TapsellLogger.logErrorWithTag("FacebookImp", "facebook imp error");
            WebServices.sendErrorLog(null, "facebook imp error", "PLUS_SHOW_ERROR");
            if (showRequest.listener != null)
                showRequest.listener.onError("facebook imp error");
        }
    }

    public final void requestRewardedVideo(Context context, String adId, String placementId, AdEventAdapter adEventAdapter) {
        TapsellLogger.logDebugWithTag(false, "FacebookImp", "requestRewardedVideoAd");
        // Only a cached rewarded ad for this placementId wins at once. A cached interstitial is
        // replaced by the new load, and the reverse holds too.
        if (!hasNoValidAd(placementId) && ads.get(placementId).rewardedVideoAd != null) {
            adEventAdapter.onAdWin(AdNetworkEnum.FACEBOOK);
        } else {
            // Only a real load is counted as a new request. The listener below reports its
            // response or error under the same adId.
            ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.FACEBOOK);
            getRewardedVideoController().requestRewardedVideo(context, placementId, new FacebookLoadListener() {
                @Override
                public void onAdLoaded(FacebookAd facebookAd) {
                    ReportManager.getInstance().onResponse(adId, AdNetworkEnum.FACEBOOK);
                    dispatchStoreResponse(FacebookManager.this, placementId, facebookAd, adEventAdapter);
                }

                @Override
                public void onAdFailed(String error) {
                    ReportManager.getInstance().onError(adId, AdNetworkEnum.FACEBOOK, error);
                    adEventAdapter.onAdFailed(error);
                }
            });
        }
    }


    public final void requestInterstitial(Context context, String adId, String placementId, AdEventAdapter adEventAdapter) {
        TapsellLogger.logDebugWithTag(false, "FacebookImp", "requestInterstitial");
        // Same check as for rewarded video. No new load and no ReportManager entry when a valid
        // interstitial is already stored.
        if (!hasNoValidAd(placementId) && ads.get(placementId).interstitialAd != null) {
            adEventAdapter.onAdWin(AdNetworkEnum.FACEBOOK);
        } else {
            ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.FACEBOOK);
            // Same reporting pattern as the rewarded path, using the interstitial controller.
            getInterstitialController().requestInterstitial(context, placementId, new FacebookLoadListener() {
                @Override
                public void onAdLoaded(FacebookAd facebookAd) {
                    ReportManager.getInstance().onResponse(adId, AdNetworkEnum.FACEBOOK);
                    dispatchStoreResponse(FacebookManager.this, placementId, facebookAd, adEventAdapter);
                }

                @Override
                public void onAdFailed(String error) {
                    ReportManager.getInstance().onError(adId, AdNetworkEnum.FACEBOOK, error);
                    adEventAdapter.onAdFailed(error);
                }
            });
        }
    }

    public static void dispatchStoreResponse(FacebookManager manager, String placementId, FacebookAd facebookAd, AdEventAdapter adEventAdapter) {
        manager.storeResponse(placementId, facebookAd, adEventAdapter);
    }

    /**
     * Overwrites whatever ad was stored for the placement id, of either type, and then reports the
     * win. For example, a stored rewarded ad for "p1" is lost when an interstitial for "p1" loads.
     */
    public final void storeResponse(String placementId, FacebookAd facebookAd, AdEventAdapter adEventAdapter) {
        TapsellLogger.logDebugWithTag(false, "FacebookImp", "requestResponse " + placementId);
        ads.put(placementId, facebookAd);
        adEventAdapter.onAdWin(AdNetworkEnum.FACEBOOK);
    }

    /**
     * True for a missing entry or one with valid set to false. It ignores the ad type, which the
     * two request methods check separately.
     */
    public final boolean hasNoValidAd(String placementId) {
        FacebookAd ad = ads.get(placementId);
        return ad == null || !ad.valid;
    }

    /**
     * The entry is removed after show even if the controller reports it as not loaded or expired,
     * so the next request loads again. A stored interstitial passed here is reported as not
     * loaded, because its rewardedVideoAd is null.
     */
    public final void showRewardedVideo(String placementId) {
        TapsellLogger.logDebugWithTag(false, "FacebookImp", "showRewardedVideo");
        FacebookAd ad = ads.get(placementId);
        if (ad != null) {
            getRewardedVideoController().show(ad);
            ads.remove(placementId);
        } else {
            // With no stored ad, the error goes through notifyError, so it is logged and reaches
            // the listener stored by showAd.
            notifyError(placementId, "Ad is not ready");
        }
    }

    public final FacebookRewardedVideoController getRewardedVideoController() {
        if (rewardedVideoController == null)
            rewardedVideoController = new FacebookRewardedVideoController(callback);
        return rewardedVideoController;
    }

    /**
     * Mirrors showRewardedVideo; a stored rewarded ad passed here is reported as not loaded,
     * because its interstitialAd is null.
     */
    public final void showInterstitial(String placementId) {
        TapsellLogger.logDebugWithTag(false, "FacebookImp", "showInterstitial");
        FacebookAd ad = ads.get(placementId);
        if (ad != null) {
            getInterstitialController().show(ad);
            ads.remove(placementId);
        } else {
            notifyError(placementId, "Ad is not ready");
        }
    }

    public final FacebookInterstitialController getInterstitialController() {
        if (interstitialController == null)
            interstitialController = new FacebookInterstitialController(callback);
        return interstitialController;
    }

    /**
     * Static forwarders like this one are what callback uses to reach the instance notify methods.
     */
    public static void dispatchOpened(FacebookManager manager, String placementId) {
        manager.notifyOpened(placementId);
    }

    /**
     * Events for placement ids with no stored listener are dropped.
     */
    public final void notifyOpened(String placementId) {
        AdShowListener listener = showListeners.get(placementId);
        if (listener != null)
            listener.onOpened();
    }

    public static void dispatchClosed(FacebookManager manager, String placementId) {
        manager.notifyClosed(placementId);
    }

    public final void notifyClosed(String placementId) {
        AdShowListener listener = showListeners.get(placementId);
        if (listener != null)
            listener.onClosed();
    }

    public static void dispatchError(FacebookManager manager, String placementId, String error) {
        manager.notifyError(placementId, error);
    }

    /**
     * Every error goes to sendErrorLog with a null context, whether or not a listener exists.
     */
    public final void notifyError(String placementId, String error) {
        AdShowListener listener = showListeners.get(placementId);
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (listener != null)
            listener.onError(error);
    }

    public static void dispatchRewarded(FacebookManager manager, String placementId) {
        manager.notifyRewarded(placementId);
    }

    public final void notifyRewarded(String placementId) {
        AdShowListener listener = showListeners.get(placementId);
        if (listener != null)
            listener.onRewarded();
    }
}
