/*
 * Routes zone requests and shows to a rewarded-video or an interstitial handler by ad type, and
 * keeps one cached AdColonyAd per zone id in ads. Each request first checks that the class named
 * in the check can be found. It then reports a win at once when a ready ad is cached; otherwise it
 * records the request with ReportManager and stores the loaded wrapper on success. showAd records
 * the caller's AdShowListener per zone, then shows and removes the cached ad. The handlers are
 * created lazily, and the one shared listener field routes their events back by zone id.
 */
package adcolony;

import android.app.Activity;

import ads.core.AdUtils;
import ads.core.PendingRequest;
import ads.core.ReportManager;
import ads.core.ShowRequest;
import ads.core.TapsellLogger;

import app.core.callback.AdEventAdapter;
import app.core.callback.AdEventListener;
import app.network.WebServices;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

import java.util.HashMap;

public class AdColonyImp {
    /**
     * Single callback object handed to both handlers; each event is forwarded by zone id to the
     * AdShowListener that showAd registered for that zone.
     */
    public AdEventListener listener = new AdEventListener() {
        @Override
        public void onAdOpened(String zoneId) {
            dispatchOpened(zoneId);
        }

        @Override
        public void onAdRewarded(String zoneId) {
            dispatchRewarded(zoneId);
        }

        @Override
        public void onAdClosed(String zoneId) {
            dispatchClosed(zoneId);
        }

        @Override
        public void onAdError(String zoneId, String message) {
            dispatchError(zoneId, message);
        }
    };
    public AdColonyRewardedVideo rewardedVideo;
    public AdColonyInterstitial interstitial;
    /**
     * Zone id to the wrapper from the last successful request; entries are removed when shown and
     * replaced by storeAd on a new fill. The handlers keep a reference to the same wrapper and
     * refill it in place after an expiry, so the entry here becomes ready again without a new put.
     */
    public HashMap<String, AdColonyAd> ads = new HashMap<>();
    /**
     * Zone id to the listener of the latest showAd for that zone; a later show for the same zone
     * replaces it.
     */
    public HashMap<String, AdShowListener> showListeners = new HashMap<>();

    public static AdColonyImp instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static AdColonyImp getInstance() {
        if (instance == null)
            instance = new AdColonyImp();
        return instance;
    }

    /**
     * Built on first use with the shared listener field; later calls return the same handler, and
     * getInterstitial works the same way.
     */
    public final AdColonyRewardedVideo getRewardedVideo() {
        if (rewardedVideo == null) {
            rewardedVideo = new AdColonyRewardedVideo(listener);
        }
        return rewardedVideo;
    }

    public final AdColonyInterstitial getInterstitial() {
        if (interstitial == null) {
            interstitial = new AdColonyInterstitial(listener);
        }
        return interstitial;
    }

    /**
     * When the class check fails, the error is reported against the pending request's ad id and
     * the adapter fails, with no request made. Only REWARDED_VIDEO and INTERSTITIAL start a
     * request.
     */
    public void requestAd(final Activity activity, final PendingRequest pendingRequest, final String zoneId, final AdEventAdapter adapter) {

        if (!AdUtils.isClassAvailable("com.adcolony.sdk.AdColony")) {
            TapsellLogger.logErrorWithTag("AdColonyImp", "adcolony imp error");
            ReportManager.getInstance().onError(pendingRequest.adId, AdNetworkEnum.AD_COLONY, "adcolony imp error");
            adapter.onAdFailed("adcolony imp error");
            return;
        }

        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "requestAd");
        switch (pendingRequest.adType) {
            case REWARDED_VIDEO:
                requestRewardedVideo(activity, pendingRequest.adId, zoneId, adapter);
                break;
            case INTERSTITIAL:
                requestInterstitial(activity, pendingRequest.adId, zoneId, adapter);
                break;
        }
    }

    /**
     * Unlike requestAd, the failure path here reports through WebServices and the show listener
     * instead of ReportManager.
     */
    public void showAd(final Activity activity, final ShowRequest showRequest, final String zoneId, AdTypeEnum adType) {

        if (!AdUtils.isClassAvailable("com.adcolony.sdk.AdColony")) {
            TapsellLogger.logErrorWithTag("AdColonyImp", "adcolony imp error");
            WebServices.sendErrorLog(activity, "adcolony imp error", "PLUS_SHOW_ERROR");
            if (showRequest.listener != null)
                showRequest.listener.onError("adcolony imp error");
            return;
        }

        // Registered before the show so that open, reward, close and error events routed by zone
        // id reach this caller; a null listener is stored too, and those dispatches then do
        // nothing.
        showListeners.put(zoneId, showRequest.listener);

        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "showAd");
        switch (adType) {
            case REWARDED_VIDEO:
                showRewardedVideo(zoneId, showRequest);
                break;
            case INTERSTITIAL:
                showInterstitial(zoneId, showRequest);
                break;
        }
    }

    public final void requestInterstitial(final Activity activity, final String adId, final String zoneId, final AdEventAdapter adapter) {
        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "requestInterstitial");
        // A ready cached ad counts as a win at once, with no request recorded in ReportManager.
        // For example, zone "z" cached with ready=true goes straight to onAdWin, while after an
        // expiry has set ready=false a new request is made.
        if (!shouldRequest(zoneId)) {
            adapter.onAdWin(AdNetworkEnum.AD_COLONY);
            return;
        }

        // Reporting order: onNewRequest here, then onResponse or onError from the callback, each
        // one before the adapter hears the result.
        ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.AD_COLONY);

        getInterstitial().request(activity, zoneId, new AdColonyRequestListener() {
            @Override
            public void onAdLoaded(AdColonyAd ad) {
                ReportManager.getInstance().onResponse(adId, AdNetworkEnum.AD_COLONY);

                storeAd(zoneId, ad, adapter);
            }

            @Override
            public void onAdFailed(String reason) {
                ReportManager.getInstance().onError(adId, AdNetworkEnum.AD_COLONY, reason);

                adapter.onAdFailed(reason);
            }
        });
    }

    public final void requestRewardedVideo(final Activity activity, final String adId, final String zoneId, final AdEventAdapter adapter) {
        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "requestRewardedVideo");
        if (!shouldRequest(zoneId)) {
            adapter.onAdWin(AdNetworkEnum.AD_COLONY);
            return;
        }

        ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.AD_COLONY);

        getRewardedVideo().request(activity, zoneId, new AdColonyRequestListener() {
            @Override
            public void onAdLoaded(AdColonyAd ad) {
                ReportManager.getInstance().onResponse(adId, AdNetworkEnum.AD_COLONY);

                storeAd(zoneId, ad, adapter);
            }

            @Override
            public void onAdFailed(String reason) {
                ReportManager.getInstance().onError(adId, AdNetworkEnum.AD_COLONY, reason);

                adapter.onAdFailed(reason);
            }
        });
    }

    /**
     * Caches the wrapper under the zone id before onAdWin, so a show that follows the win finds
     * it; a second fill for the zone replaces the earlier entry.
     */
    public final void storeAd(String zoneId, AdColonyAd ad, AdEventAdapter adapter) {
        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "requestResponse " + zoneId);
        ads.put(zoneId, ad);
        adapter.onAdWin(AdNetworkEnum.AD_COLONY);
    }

    // A new request is only needed when no ready ad is cached for the zone.
    public final boolean shouldRequest(String zoneId) {
        AdColonyAd ad = ads.get(zoneId);
        return ad == null || !ad.ready;
    }

    public final void showRewardedVideo(String zoneId, ShowRequest showRequest) {
        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "showRewardedVideo");
        // The cached ad is taken even when its ready flag is false; the handler's show decides
        // whether it can play.
        AdColonyAd ad = ads.get(zoneId);
        if (ad != null) {
            getRewardedVideo().show(ad);
            // Removed right after show is called, whatever show did, so the next request for this
            // zone finds no entry and fetches again.
            ads.remove(zoneId);
        } else {
            deliverError(showRequest, "Ad is not ready");
        }
    }

    public final void showInterstitial(String zoneId, ShowRequest showRequest) {
        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "showInterstitial");
        AdColonyAd ad = ads.get(zoneId);
        if (ad != null) {
            getInterstitial().show(ad);
            ads.remove(zoneId);
        } else {
            deliverError(showRequest, "Ad is not ready");
        }
    }

    /**
     * Events for a zone with no registered listener are dropped; the other dispatch methods follow
     * the same lookup.
     */
    public final void dispatchRewarded(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null)
            listener.onRewarded();
    }

    public final void dispatchClosed(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null)
            listener.onClosed();
    }

    public final void dispatchOpened(String zoneId) {
        AdShowListener listener = showListeners.get(zoneId);
        if (listener != null)
            listener.onOpened();
    }

    /**
     * The error is logged through WebServices with a null context even when no listener is
     * registered.
     */
    public final void dispatchError(String zoneId, String error) {
        AdShowListener listener = showListeners.get(zoneId);
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (listener != null)
            listener.onError(error);
    }

    /**
     * Clears showRequest.listener after notifying it, so a later error through the same
     * ShowRequest is not delivered to it again.
     */
    public final void deliverError(ShowRequest showRequest, String error) {
        TapsellLogger.logDebugWithTag(false, "AdColonyImp", "deliver error");
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (showRequest.listener != null) {
            showRequest.listener.onError(error);
            showRequest.listener = null;
        }
    }

}
