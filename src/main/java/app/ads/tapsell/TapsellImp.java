/*
 * Connects the app's request and show flow to the Tapsell SDK adapters. requestAd loads an ad and
 * caches the resulting holder in readyAds. showAd first records the caller's listener in
 * showListeners under the zone id, then takes the cached holder and hands it to the matching
 * adapter. SDK show events come back through showCallback, which finds the listener again by zone
 * id. A show must follow a successful request for the same key, or the caller gets "Ad is not
 * ready". Native banners that have been shown are kept by their Tapsell ad id so they can be shown
 * again without another load.
 */
package app.ads.tapsell;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import ads.core.AdUtils;
import ads.core.SdkSession;
import ads.core.PendingRequest;
import ads.core.ReportManager;
import ads.core.ShowRequest;
import ads.core.TapsellLogger;

import app.core.callback.AdEventAdapter;
import app.core.callback.AdEventListener;
import app.network.WebServices;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.TapsellPlusNativeBanner;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.imp.tapsell.TapsellBannerAdapter;
import ir.tapsell.plus.imp.tapsell.TapsellNativeAdapter;
import ir.tapsell.plus.imp.tapsell.TapsellRewardedVideoAdapter;
import ir.tapsell.plus.model.ZoneModel;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellConfiguration;
import ir.tapsell.sdk.bannerads.TapsellBannerType;

import java.util.HashMap;

public class TapsellImp {

    /**
     * Set only by getInstance. The constructor is public, so other instances can still be created
     * directly.
     */
    public static TapsellImp instance;

    /**
     * The request side keys this map by PendingRequest.adId and the show side looks it up by
     * ShowRequest.zoneId. Both must carry the same string for a cached ad to be found.
     */
    public HashMap<String, TapsellAdHolder> readyAds;
    /**
     * A later showAd for the same zone replaces the earlier listener. None of the code here
     * removes entries.
     */
    public HashMap<String, AdShowListener> showListeners;

    // native banners that were already shown, keyed by their Tapsell ad id
    public HashMap<String, TapsellAdHolder> shownNativeBanners;

    /**
     * Built lazily by getRewardedLoader and reused for every rewarded and interstitial load and
     * show.
     */
    public TapsellRewardedVideoAdapter rewardedLoader;
    public TapsellNativeAdapter nativeBannerLoader;

    /**
     * Only the rewarded adapter receives this callback. Each event is forwarded by zone id to
     * whichever listener showAd last registered for that zone.
     */
    public AdEventListener showCallback = new AdEventListener() {

        @Override
        public void onAdOpened(String zoneId) {
            TapsellImp.this.dispatchOpened(zoneId);
        }

        @Override
        public void onAdRewarded(String zoneId) {
            TapsellImp.this.dispatchRewarded(zoneId);
        }

        @Override
        public void onAdClosed(String zoneId) {
            TapsellImp.this.dispatchClosed(zoneId);
        }

        @Override
        public void onAdError(String zoneId, String error) {
            TapsellImp.this.dispatchError(zoneId, error);
        }
    };

    /**
     * Only the first call's application is used. Later calls return the existing instance and
     * ignore their argument.
     */
    public static TapsellImp getInstance(Application application) {
        if (instance == null) {
            instance = new TapsellImp(application);
        }

        return instance;
    }

    public TapsellImp(Application application) {
        // If the SDK class is missing, the maps stay null and the SDK is not initialized.
        // requestAd, showAd and setGdprConsent repeat this check before doing anything else.
        if (!AdUtils.isClassAvailable("ir.tapsell.sdk.Tapsell")) {
            TapsellLogger.logErrorWithTag("TapsellImp", "tapsell imp error");
            return;
        }

        readyAds = new HashMap<>();
        showListeners = new HashMap<>();
        shownNativeBanners = new HashMap<>();
        initialize(
                application,
                SdkSession.getInstance().adNetworksInfo.tapsellId
        );
    }

    /**
     * The GDPR flag and debug mode are applied before Tapsell.initialize. Debug mode follows
     * TapsellLogger.enabled.
     */
    public final void initialize(Application application, String appId) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "initialize");
        TapsellConfiguration tapsellConfiguration = new TapsellConfiguration(application);
        tapsellConfiguration.setDebugMode(TapsellLogger.enabled);
        Tapsell.setGDPR(true);
        Tapsell.initialize(application, tapsellConfiguration, appId);
    }

    /**
     * Static, so consent can be set whether or not an instance exists.
     */
    public static void setGdprConsent(boolean gdprConsent) {
        if (!AdUtils.isClassAvailable("ir.tapsell.sdk.Tapsell")) {
            TapsellLogger.logErrorWithTag("TapsellImp", "tapsell imp error");
            return;
        }

        Tapsell.setGDPRConsent(gdprConsent);
    }

    public void requestAd(Context context, final PendingRequest pendingRequest, final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "requestAd");
        if (!AdUtils.isClassAvailable("ir.tapsell.sdk.Tapsell")) {
            TapsellLogger.logErrorWithTag("TapsellImp", "tapsell imp error");
            // When the SDK is missing, the failure is recorded with ReportManager and also passed
            // to the caller, so both see it.
            ReportManager.getInstance().onError(pendingRequest.adId, AdNetworkEnum.TAPSELL, "tapsell imp error");
            callback.onAdFailed("tapsell imp error");
            return;
        }

        switch (pendingRequest.adType) {
            // Rewarded and interstitial ads share one loader and one cache path.
            case REWARDED_VIDEO:
            case INTERSTITIAL:
                requestRewardedVideo(context, pendingRequest.adId, pendingRequest.zone, callback);
                break;
            case NATIVE_BANNER:
                requestNativeBanner(context, pendingRequest.adId, callback);
                break;
            // Standard banners are placed into the container as soon as they are requested, and
            // nothing is cached for them.
            case STANDARD_BANNER:
                showBannerAd(
                        context,
                        pendingRequest.adId,
                        pendingRequest.container,
                        pendingRequest.bannerType,
                        pendingRequest.timestamp,
                        callback
                );
        }
    }

    public void showAd(Context context, ShowRequest request, AdTypeEnum adType) {
        if (!AdUtils.isClassAvailable("ir.tapsell.sdk.Tapsell")) {
            TapsellLogger.logErrorWithTag("TapsellImp", "tapsell imp error");
            WebServices.sendErrorLog(null, "tapsell imp error", "PLUS_SHOW_ERROR");
            if (request.listener != null) {
                request.listener.onError("tapsell imp error");
            }
            return;
        }

        // The listener is stored before any adapter runs, so events raised while showing can
        // already find it. A null listener is stored as well, and every dispatch method checks for
        // null.
        showListeners.put(request.zoneId, request.listener);

        TapsellLogger.logDebugWithTag(false, "TapsellImp", "showAd");
        // Standard banners are displayed by requestAd, so this switch has no case for them.
        switch (adType) {
            case REWARDED_VIDEO:
            case INTERSTITIAL:
                showRewardedVideo(context, request);
                break;
            case NATIVE_BANNER:
                showNativeBanner(context, request);
                break;
        }
    }

    public final void requestRewardedVideo(Context context, final String adId, ZoneModel zone, final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "requestRewardedVideo");

		// !isNotReady means a ready holder is already cached. In that case the win is reported at
		// once and no new load starts or is reported.
		if (!isNotReady(adId)) {
			callback.onAdWin(AdNetworkEnum.TAPSELL);
            return;
        }

        // Each real load is reported as onNewRequest followed by exactly one of onResponse or
        // onError.
        ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.TAPSELL);
        this.getRewardedLoader().requestAd(context, adId, zone, new AdLoadListener() {
            @Override
            public void onLoaded(TapsellAdHolder adHolder) {
                ReportManager.getInstance().onResponse(adId, AdNetworkEnum.TAPSELL);
                TapsellImp.this.cacheResponse(adId, adHolder, callback);
            }

            @Override
            public void onFailed(String message) {
                ReportManager.getInstance().onError(adId, AdNetworkEnum.TAPSELL, message);
                callback.onAdFailed(message);
            }
        });
    }

    public final TapsellRewardedVideoAdapter getRewardedLoader() {
        if (rewardedLoader == null) {
            rewardedLoader = new TapsellRewardedVideoAdapter(showCallback);
        }

        return rewardedLoader;
    }

    /**
     * Uses the same cache-or-load pattern as requestRewardedVideo. A cache hit returns the
     * banner's Tapsell ad id through onAdShown without loading again.
     */
    public final void requestNativeBanner(Context context, final String adId, final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "requestNativeBanner");

		if (!isNotReady(adId)) {
			// readyAds.get cannot be null here, because isNotReady just found a holder for this
			// key.
			callback.onAdShown(AdNetworkEnum.TAPSELL, adId, readyAds.get(adId).getAdId());
            return;
        }

        ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.TAPSELL);
        this.getNativeBannerLoader().requestAd(context, adId, new AdLoadListener() {
            @Override
            public void onLoaded(TapsellAdHolder adHolder) {
                ReportManager.getInstance().onResponse(adId, AdNetworkEnum.TAPSELL);
                TapsellImp.this.cacheResponse(adId, adHolder, callback);
            }

            @Override
            public void onFailed(String message) {
                ReportManager.getInstance().onError(adId, AdNetworkEnum.TAPSELL, message);
                callback.onAdFailed(message);
            }
        });
    }

    public final TapsellNativeAdapter getNativeBannerLoader() {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "getNativeBanner");
        if (nativeBannerLoader == null) {
            nativeBannerLoader = new TapsellNativeAdapter();
        }

        return nativeBannerLoader;
    }

    public final void showBannerAd(Context context,
                              final String adId,
                              ViewGroup container,
                              TapsellPlusBannerType bannerType,
                              long timestamp,
                              final AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "showBannerAd");
        // The request is reported before the size check, so an invalid size still appears as a
        // request followed by an error.
        ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.TAPSELL);
        TapsellBannerType adSize = toTapsellBannerType(bannerType);
        if (adSize == null) {
            TapsellLogger.logErrorWithTag("TapsellImp", "invalid ad size");
            ReportManager.getInstance().onError(adId, AdNetworkEnum.TAPSELL, "invalid ad size");
            callback.onAdFailed("invalid ad size");
            return;
        }

        // On success the caller only gets onAdWin. There is no cache entry and no onResponse
        // report for banners.
        TapsellBannerAdapter.showBannerAd(
                context,
                container,
                adId,
                adSize,
                timestamp,
                new AdLoadListener() {
                    @Override
                    public void onLoaded(TapsellAdHolder adHolder) {
                        callback.onAdWin(AdNetworkEnum.TAPSELL);
                    }

                    @Override
                    public void onFailed(String message) {
                        callback.onAdFailed(message);
                        ReportManager.getInstance().onError(adId, AdNetworkEnum.TAPSELL, message);
                    }
                });
    }

    /**
     * The parameter receives the request's adId. A new holder for the same key replaces the old
     * one. For rewarded holders getAdId returns null, so onAdShown receives a null ad id.
     */
    public final void cacheResponse(String zoneId, TapsellAdHolder adHolder, AdEventAdapter callback) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "requestResponse");
        readyAds.put(zoneId, adHolder);
        callback.onAdShown(AdNetworkEnum.TAPSELL, zoneId, adHolder.getAdId());
    }

    public final boolean isNotReady(String zoneId) {
        TapsellAdHolder holder = readyAds.get(zoneId);
        // Every constructor sets ready to true, so in practice this returns true only when no
        // holder is cached under the key.
        return holder == null || !holder.ready;
    }

    public final void showRewardedVideo(Context context, ShowRequest request) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "showRewardedVideo");
        TapsellAdHolder adHolder = readyAds.get(request.zoneId);
        // The holder is removed after it is handed to the loader, so each load can be shown once.
        // A second show returns "Ad is not ready" until the next successful request.
        if (adHolder != null) {
            this.getRewardedLoader().showAd(context, adHolder, request.zone);
            readyAds.remove(request.zoneId);
        } else {
            deliverError(request, "Ad is not ready");
        }
    }

    public final void showNativeBanner(Context context, ShowRequest request) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "showNativeBanner");
        // An already shown banner is found by the request's Tapsell ad id and shown again without
        // touching readyAds. For example: a load for zone Z caches holder h whose banner id is X.
        // The first show removes Z and records X→h. A later show carrying tapsellAdId X reuses h.
        TapsellAdHolder shownHolder = shownNativeBanners.get(request.tapsellAdId);
        if (shownHolder != null) {
            this.getNativeBannerLoader().showAd(context, request, shownHolder, request.zoneId);
            return;
        }

        // remove both reads and consumes the entry, so a zone's loaded banner moves into
        // shownNativeBanners only once.
        TapsellAdHolder holder = readyAds.remove(request.zoneId);
        if (holder != null) {
            this.getNativeBannerLoader().showAd(context, request, holder, request.zoneId);
            shownNativeBanners.put(holder.nativeBanner.adId, holder);
        } else {
            deliverError(request, "Ad is not ready");
        }
    }

    /**
     * Copies the cached banner's fields into a TapsellPlusNativeBanner and removes the holder.
     * Unlike showNativeBanner, it does not record the holder in shownNativeBanners.
     */
    public TapsellPlusNativeBanner getNativeBanner(ShowRequest request) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "get banner object");
        TapsellAdHolder holder = readyAds.get(request.zoneId);
        if (holder != null) {
            TapsellPlusNativeBanner tapsellNativeBanner =
                    new TapsellPlusNativeBanner(
                            request.zoneId,
                            holder.nativeBanner.adId,
                            holder.nativeBanner.title,
                            holder.nativeBanner.description,
                            holder.nativeBanner.iconUrl,
                            holder.nativeBanner.callToActionText,
                            holder.nativeBanner.portraitImageUrl,
                            holder.nativeBanner.landscapeImageUrl);

            readyAds.remove(request.zoneId);
            return tapsellNativeBanner;
        } else {
            deliverError(request, "Ad is not ready");
            // On a miss, the listener receives the error and the caller still gets a non-null
            // banner, built with the two-argument constructor.
            return new TapsellPlusNativeBanner(true, "Ad is not ready");
        }
    }

    /**
     * Each of these dispatch methods looks up the listener registered by showAd for the zone. An
     * event for a zone with no listener is dropped.
     */
    public final void dispatchOpened(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null) {
            listener.onOpened();
        }
    }

    public final void dispatchRewarded(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null) {
            listener.onRewarded();
        }
    }

    public final void dispatchClosed(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null) {
            listener.onClosed();
        }
    }

    public final void dispatchError(String zoneId, String message) {
        AdShowListener listener = showListeners.get(zoneId);
        // The error is logged to the server even when no listener is registered.
        WebServices.sendErrorLog(null, message, "PLUS_SHOW_ERROR");
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Maps the four supported sizes one to one. Any other value returns null, which showBannerAd
     * rejects before calling the SDK.
     */
    public final TapsellBannerType toTapsellBannerType(TapsellPlusBannerType adSize) {
        switch (adSize) {
            case BANNER_320x50:
                return TapsellBannerType.BANNER_320x50;
            case BANNER_320x100:
                return TapsellBannerType.BANNER_320x100;
            case BANNER_250x250:
                return TapsellBannerType.BANNER_250x250;
            case BANNER_300x250:
                return TapsellBannerType.BANNER_300x250;
        }

        return null;
    }

    public final void deliverError(ShowRequest request, String error) {
        TapsellLogger.logDebugWithTag(false, "TapsellImp", "deliver error " + error);
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        AdShowListener listener = request.listener;
        if (listener != null) {
            listener.onError(error);
            // Clearing the request's listener stops this request object from being notified twice
            // through deliverError. The copy held in showListeners is left in place.
            request.listener = null;
        }
    }
}
