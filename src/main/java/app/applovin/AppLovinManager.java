/*
 * Routes AppLovin load requests and show calls and keeps their state. requestAd dispatches by ad
 * type: interstitial and rewarded loads go through lazily created handlers, and their holders are
 * stored in loadedAds by zone, while banners are created and placed directly. showAd records the
 * caller's show listener by zone, hands the stored holder to the matching handler and drops the
 * holder. The handlers then report events through eventListener, which looks the listener up by
 * zone again, so a zone must be loaded before it is shown.
 */
package app.applovin;

import android.content.Context;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import ads.core.AdUtils;
import ads.core.PendingRequest;
import ads.core.ReportManager;
import ads.core.SdkSession;
import ads.core.ShowRequest;
import ads.core.TapsellLogger;
import app.core.callback.AdEventAdapter;
import app.core.callback.AdEventListener;
import app.network.WebServices;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

import java.util.HashMap;

public class AppLovinManager {

    /**
     * The single shared manager, created on the first getInstance call.
     */
    public static AppLovinManager instance;

    public AppLovinInterstitialHandler interstitialHandler;
    public AppLovinRewardedHandler rewardedHandler;

    /**
     * Both handlers share this listener. They fire onAdOpened when an ad is displayed and
     * onAdRewarded when a reward is verified.
     */
    public AdEventListener eventListener = new AdEventListener() {
        @Override
        public void onAdOpened(String zoneId) {
            notifyOpened(zoneId);
        }

        @Override
        public void onAdRewarded(String zoneId) {
            notifyRewarded(zoneId);
        }

        @Override
        public void onAdClosed(String zoneId) {
            notifyClosed(zoneId);
        }

        @Override
        public void onAdError(String zoneId, String error) {
            notifyError(zoneId, error);
        }
    };

    /**
     * Holders waiting to be shown, keyed by zone; put replaces any earlier holder for the same
     * zone.
     */
    public HashMap<String, AppLovinAdHolder> loadedAds = new HashMap<>();
    /**
     * Show listeners keyed by zone; a later showAd for the same zone replaces the earlier
     * listener.
     */
    public HashMap<String, AdShowListener> showListeners = new HashMap<>();

    /**
     * Building the manager already initializes the SDK with the session's AppLovin key.
     */
    public AppLovinManager(Context context) {
        initialize(context, SdkSession.getInstance().adNetworksInfo.appLovinId);
    }

    /**
     * Contexts passed after the first call are ignored here.
     */
    public static AppLovinManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinManager(context);
        }
        return instance;
    }

    /**
     * Logs and returns when the AppLovin SDK classes are absent, instead of touching
     * AppLovinPrivacySettings.
     */
    public static void setUserConsent(Context context, boolean userConsent) {
        if (!AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")) {
            TapsellLogger.logErrorWithTag("AppLovinImp", "applovin imp error");
            return;
        }

        AppLovinPrivacySettings.setHasUserConsent(userConsent, context);
    }

    public final AppLovinInterstitialHandler getInterstitialHandler() {
        if (interstitialHandler == null) {
            interstitialHandler = new AppLovinInterstitialHandler(eventListener);
        }
        return interstitialHandler;
    }


    public final AppLovinRewardedHandler getRewardedHandler() {
        if (rewardedHandler == null) {
            rewardedHandler = new AppLovinRewardedHandler(eventListener);
        }
        return rewardedHandler;
    }

    /**
     * Returns null when the SDK classes are missing or the key is null or empty, and callers treat
     * null as not initialized. Otherwise initializeSdk runs on every call, including the calls the
     * handlers make.
     */
    public AppLovinSdk initialize(Context context, String sdkKey) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "initialize");
        if (!AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")) {
            TapsellLogger.logErrorWithTag("AppLovinImp", "applovin imp error");
            return null;
        }

        if (AdUtils.isNullOrEmpty(sdkKey))
            return null;

        AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
        sdk.initializeSdk();
        return sdk;
    }

    /**
     * Fails at once with a report and onAdFailed when the SDK classes are missing. Otherwise it
     * dispatches on the request's ad type, and any other type returns without calling the
     * callback.
     */
    public void requestAd(final Context activity, final PendingRequest adRequest, String zoneId, final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "requestAd");

        if (!AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")) {
            TapsellLogger.logErrorWithTag("AppLovinImp", "applovin imp error");
            ReportManager.getInstance().onError(adRequest.adId, AdNetworkEnum.APPLOVIN, "applovin imp error");
            callback.onAdFailed("applovin imp error");
            return;
        }

        switch (adRequest.adType) {
            case REWARDED_VIDEO:
                requestRewardedVideo(activity, adRequest.adId, zoneId, callback);
                break;
            case STANDARD_BANNER:
                showBannerAd(activity, adRequest.adId, adRequest.container, adRequest.bannerType, zoneId, adRequest.timestamp, callback);
                break;
            case INTERSTITIAL:
                requestInterstitial(activity, adRequest.adId, zoneId, callback);
                break;
        }
    }

    public final void requestInterstitial(final Context activity, final String adId, final String zoneId, final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "requestInterstitial");
        // A valid stored holder for the zone skips the load: the caller is told AppLovin won, and
        // no new request is reported.
        if (isAdNotLoaded(zoneId)) {
            ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.APPLOVIN);
            getInterstitialHandler().loadInterstitial(activity, zoneId, new AppLovinLoadCallback() {
                @Override
                public void onAdLoaded(AppLovinAdHolder ad) {
                    ReportManager.getInstance().onResponse(adId, AdNetworkEnum.APPLOVIN);
                    // The holder is stored before the win is announced, so a show that follows the
                    // win finds it.
                    storeResponse(zoneId, ad, callback);
                }

                @Override
                public void onAdFailed(String error) {
                    ReportManager.getInstance().onError(adId, AdNetworkEnum.APPLOVIN, error);
                    callback.onAdFailed(error);
                }
            });
        } else {
            callback.onAdWin(AdNetworkEnum.APPLOVIN);
        }
    }


    public final void requestRewardedVideo(final Context activity, final String adId, final String zoneId, final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "requestRewardedVideoAd");
        if (isAdNotLoaded(zoneId)) {
            ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.APPLOVIN);
            getRewardedHandler().loadRewardedVideo(activity, zoneId, new AppLovinLoadCallback() {
                @Override
                public void onAdLoaded(AppLovinAdHolder ad) {
                    ReportManager.getInstance().onResponse(adId, AdNetworkEnum.APPLOVIN);
                    storeResponse(zoneId, ad, callback);
                }

                @Override
                public void onAdFailed(String error) {
                    ReportManager.getInstance().onError(adId, AdNetworkEnum.APPLOVIN, error);
                    callback.onAdFailed(error);
                }
            });
        } else {
            callback.onAdWin(AdNetworkEnum.APPLOVIN);
        }
    }

    /**
     * The request is counted as new before the size check, so an unsupported size ends as an error
     * on a counted request.
     */
    public final void showBannerAd(Context activity, String adId, ViewGroup container, TapsellPlusBannerType bannerType, String zoneId, long timestamp, AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "showBannerAd");
        ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.APPLOVIN);
        AppLovinAdSize adSize = toAppLovinSize(bannerType);
        if (adSize == null) {
            TapsellLogger.logErrorWithTag("AppLovinImp", "invalid ad size");
            ReportManager.getInstance().onError(adId, AdNetworkEnum.APPLOVIN, "invalid ad size");
            callback.onAdFailed("invalid ad size");
            return;
        }
        AppLovinBannerHandler.createBanner(activity, container, zoneId, adSize, adId, timestamp, new AppLovinLoadCallback() {
            @Override
            public void onAdLoaded(AppLovinAdHolder ad) {
                // ReportManager already got the win when the view was attached, so only the
                // callback is told here.
                callback.onAdWin(AdNetworkEnum.APPLOVIN);
            }

            @Override
            public void onAdFailed(String error) {
                ReportManager.getInstance().onError(adId, AdNetworkEnum.APPLOVIN, error);
                callback.onAdFailed(error);
            }
        });
    }

    public final void storeResponse(String zoneId, AppLovinAdHolder ad, AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "requestResponse " + zoneId);
        loadedAds.put(zoneId, ad);
        callback.onAdWin(AdNetworkEnum.APPLOVIN);
    }

    /**
     * A missing holder and an invalid one are treated alike, so either leads to a fresh load.
     */
    public final boolean isAdNotLoaded(String zoneId) {
        AppLovinAdHolder holder = loadedAds.get(zoneId);
        return holder == null || !holder.valid;
    }

    /**
     * When the SDK classes are missing, the error is logged remotely and sent straight to the
     * request's listener without registering it.
     */
    public void showAd(Context activity, final ShowRequest adShow, final String zoneId, AdTypeEnum adType) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "showAd");
        if (!AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")) {
            TapsellLogger.logErrorWithTag("AppLovinImp", "applovin imp error");
            WebServices.sendErrorLog(activity, "applovin imp error", "PLUS_SHOW_ERROR");
            AdShowListener adShowListener = adShow.listener;
            if (adShowListener != null) {
                adShowListener.onError("applovin imp error");
            }
            return;
        }

        // The listener is registered before the show so the handler's events can find it; ad types
        // other than the two below register it and show nothing.
        showListeners.put(zoneId, adShow.listener);
        switch (adType) {
            case INTERSTITIAL:
                showInterstitial(activity, zoneId, adShow);
                break;
            case REWARDED_VIDEO:
                showRewardedVideo(activity, zoneId, adShow);
                break;
        }
    }

    public final void showInterstitial(Context ctx, String
            zoneId, ShowRequest adShow) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "showInterstitial");
        AppLovinAdHolder response = loadedAds.get(zoneId);
        if (response != null) {
            getInterstitialHandler().showInterstitialAd(ctx, response);
            // The holder is removed once it has been handed over, whatever the show's outcome, so
            // the next request for the zone loads a fresh ad.
            loadedAds.remove(zoneId);
        } else {
            deliverError(adShow, "Ad is not ready");
        }
    }

    public final void showRewardedVideo(Context ctx, String zoneId, ShowRequest adShow) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "showRewardedVideo");
        AppLovinAdHolder response = loadedAds.get(zoneId);
        if (response != null) {
            getRewardedHandler().showRewardedAd(ctx, response);
            loadedAds.remove(zoneId);
        } else {
            deliverError(adShow, "Ad is not ready");
        }
    }

    /**
     * Each notify method looks the listener up by zone when the event fires; a zone with no
     * registered listener is ignored.
     */
    public final void notifyOpened(String zoneId) {
        AdShowListener showListener = showListeners.get(zoneId);
        if (showListener != null) {
            showListener.onOpened();
        }
    }

    public final void notifyRewarded(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null) {
            listener.onRewarded();
        }
    }

    public final void notifyClosed(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null) {
            listener.onClosed();
        }
    }

    public final void notifyError(String zoneId, String error) {
        AdShowListener listener = showListeners.get(zoneId);
        // The error is logged remotely before the lookup, so it is sent even when no listener is
        // registered.
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Maps the three supported banner sizes. Any other type yields null, which showBannerAd turns
     * into an invalid ad size failure; a null type throws from the switch.
     */
    public final AppLovinAdSize toAppLovinSize(TapsellPlusBannerType bannerType) {
        switch (bannerType) {
            case BANNER_320x50:
                return AppLovinAdSize.BANNER;
            case BANNER_300x250:
                return AppLovinAdSize.MREC;
            case BANNER_728x90:
                return AppLovinAdSize.LEADER;
        }
        return null;
    }

    /**
     * Reports a show failure to the request's own listener rather than through the zone map.
     */
    public final void deliverError(ShowRequest adShow, String error) {
        TapsellLogger.logDebugWithTag(false, "AppLovinImp", "deliver error " + error);
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        AdShowListener adShowListener = adShow.listener;
        if (adShowListener != null) {
            adShowListener.onError(error);
            // Once the listener is cleared, a second deliverError for the same request still logs
            // but does not notify again.
            adShow.listener = null;
        }

    }
}
