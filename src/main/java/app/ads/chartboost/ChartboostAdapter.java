/*
 * Routes rewarded-video requests and shows through one Chartboost controller and keeps
 * per-location state between them. requestAd first checks that the Chartboost and advertising-id
 * classes are present. It then asks the controller to cache a video, unless cachedAds already
 * holds a valid one for that location, and a cached result is stored in cachedAds and reported as
 * a win. showAd records the caller's AdShowListener in listeners under the location, then shows
 * and removes the cached entry. Controller events come back through delegate and are matched to a
 * listener by location.
 */
package app.ads.chartboost;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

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

public class ChartboostAdapter {

    /**
     * Shared instance created lazily by getInstance. Once it exists, the activity passed to later
     * getInstance calls is ignored.
     */
    public static ChartboostAdapter instance;

    public static ChartboostAdapter getInstance(Activity activity) {
        if (instance == null)
            instance = new ChartboostAdapter(activity);

        return instance;
    }

    /**
     * Created on first use by getRewardedVideoController, so every request and show in this
     * adapter goes through one controller.
     */
    public ChartboostRewardedVideo rewardedVideoController;
    /**
     * Cached ads keyed by location. An entry is added by storeAd and removed once
     * showRewardedVideo hands it to the controller.
     */
    public HashMap<String, CachedAd> cachedAds = new HashMap<>();
    /**
     * Show listeners keyed by location, filled by showAd and read by each notify method. A later
     * show for the same location overwrites the entry, and this class never removes entries.
     */
    public HashMap<String, AdShowListener> listeners = new HashMap<>();

    /**
     * Maps controller events to show-listener calls. The controller sends onAdOpened when the
     * video is about to display and onAdRewarded when the video completes.
     */
    public AdEventListener delegate = new AdEventListener() {

        @Override
        public void onAdOpened(String location) {
            dispatchOpened(ChartboostAdapter.this, location);
        }

        @Override
        public void onAdRewarded(String location) {
            dispatchRewarded(ChartboostAdapter.this, location);
        }

        @Override
        public void onAdClosed(String location) {
            dispatchClosed(ChartboostAdapter.this, location);
        }

        @Override
        public void onAdError(String location, String error) {
            dispatchError(ChartboostAdapter.this, location, error);
        }
    };

    /**
     * The ids come from SdkSession. If the class check in initialize fails, the instance is
     * still created but the SDK is never started.
     */
    public ChartboostAdapter(Activity activity) {
        initialize(activity,
                SdkSession.getInstance().adNetworksInfo.chartBoostId,
                SdkSession.getInstance().adNetworksInfo.chartBoostSig);
    }

    /**
     * Starts the SDK only when both the advertising-id client class and the Chartboost class can
     * be loaded. Otherwise it logs an error and returns, and later calls hit the same class check.
     */
    public final void initialize(Activity activity, String appKey, String signature) {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient") && AdUtils.isClassAvailable("com.chartboost.sdk.Chartboost")) {
            TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "initialize");
            Chartboost.startWithAppId(activity, appKey, signature);
            enableLogging();
        } else
            TapsellLogger.logErrorWithTag("ChartBoostImp", "chartboost imp error");
    }

    /**
     * Static, so consent can be set without creating the adapter. true maps to YES_BEHAVIORAL and
     * false to NO_BEHAVIORAL; with the classes missing only an error is logged.
     */
    public static void setDataUseConsent(Context context, boolean hasConsent) {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient") && AdUtils.isClassAvailable("com.chartboost.sdk.Chartboost")) {
            if (hasConsent)
                Chartboost.setPIDataUseConsent(context, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
            else
                Chartboost.setPIDataUseConsent(context, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
        } else
            TapsellLogger.logErrorWithTag("ChartBoostImp", "chartboost imp error");
    }

    /**
     * Raises the SDK log level only when TapsellLogger is enabled. Otherwise the SDK keeps its own
     * default level.
     */
    public final void enableLogging() {
        if (TapsellLogger.enabled)
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
    }

    /**
     * When the classes are missing, the failure is reported both to ReportManager under the
     * request's adId and to adEventAdapter, so the caller gets an answer on that branch. Ad types
     * other than REWARDED_VIDEO match no case in the switch and get no callback.
     */
    public void requestAd(PendingRequest pendingRequest, String location, AdEventAdapter adEventAdapter) {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient") && AdUtils.isClassAvailable("com.chartboost.sdk.Chartboost")) {
            TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "requestAd");
            switch (pendingRequest.adType) {
                case REWARDED_VIDEO:
                    requestRewardedVideo(pendingRequest.adId, location, adEventAdapter);
                    break;
            }
        } else {
            TapsellLogger.logErrorWithTag("ChartBoostImp", "chartboost imp error");
            ReportManager.getInstance().onError(pendingRequest.adId, AdNetworkEnum.CHART_BOOST, "chartboost imp error");
            adEventAdapter.onAdFailed("chartboost imp error");
        }
    }

    /**
     * The listener is stored before the type switch so that events the controller raises during
     * the show find it. When the classes are missing, the listener is not stored and gets onError
     * directly if it is not null.
     */
    public void showAd(Activity activity, ShowRequest showRequest, String location, AdTypeEnum adType) {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient") && AdUtils.isClassAvailable("com.chartboost.sdk.Chartboost")) {
            listeners.put(location, showRequest.listener);
            TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "showAd");
            switch (adType) {
                case REWARDED_VIDEO:
                    showRewardedVideo(activity, showRequest, location);
                    break;
            }
        } else {
            TapsellLogger.logErrorWithTag("ChartBoostImp", "chartboost imp error");
            WebServices.sendErrorLog(activity, "chartboost imp error", "PLUS_SHOW_ERROR");
            if (showRequest.listener != null)
                showRequest.listener.onError("chartboost imp error");
        }
    }

    /**
     * If a valid ad for the location is already cached, it wins at once with no new cache call and
     * no ReportManager entry. Otherwise the request is counted as new, and the controller's result
     * is reported to ReportManager as a response or an error under the same adId.
     */
    public final void requestRewardedVideo(final String adId, final String location, final AdEventAdapter adEventAdapter) {
        TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "requestRewardedVideo");
        if (!hasNoValidAd(location)) {
            adEventAdapter.onAdWin(AdNetworkEnum.CHART_BOOST);
        } else {
            ReportManager.getInstance().onNewRequest(adId, AdNetworkEnum.CHART_BOOST);
            // The anonymous listener captures adId and adEventAdapter, so the outcome is reported
            // against the request that started this cache call.
            getRewardedVideoController().request(location, new CacheListener() {
                @Override
                public void onAdCached(CachedAd cachedAd) {
                    ReportManager.getInstance().onResponse(adId, AdNetworkEnum.CHART_BOOST);
                    dispatchStoreAd(ChartboostAdapter.this, location, cachedAd, adEventAdapter);
                }

                @Override
                public void onAdFailed(String error) {
                    ReportManager.getInstance().onError(adId, AdNetworkEnum.CHART_BOOST, error);
                    adEventAdapter.onAdFailed(error);
                }
            });
        }
    }

    /**
     * Static forwarder that lets the anonymous cache listener reach storeAd on the given adapter.
     */
    public static void dispatchStoreAd(ChartboostAdapter adapter, String location, CachedAd cachedAd, AdEventAdapter adEventAdapter) {
        adapter.storeAd(location, cachedAd, adEventAdapter);
    }

    /**
     * Replaces any earlier entry for the location and then reports a win, so the ad is already in
     * cachedAds by the time onAdWin is called.
     */
    public final void storeAd(String location, CachedAd cachedAd, AdEventAdapter adEventAdapter) {
        TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "rewardedVideoResponse");
        cachedAds.put(location, cachedAd);
        adEventAdapter.onAdWin(AdNetworkEnum.CHART_BOOST);
    }

    /**
     * True when no entry exists or the entry's valid flag is false. For example, after
     * showRewardedVideo removes "home", hasNoValidAd("home") is true and the next request caches
     * again.
     */
    public final boolean hasNoValidAd(String location) {
        CachedAd cachedAd = cachedAds.get(location);
        return cachedAd == null || !cachedAd.valid;
    }

    /**
     * The entry is removed right after the controller's show call, whatever the outcome. If the
     * SDK has no video, the controller reports the error through delegate to the stored listener,
     * and the entry is still gone, so the next request caches again.
     */
    public final void showRewardedVideo(Activity activity, ShowRequest showRequest, String location) {
        TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "showRewardedVideo");
        CachedAd ad = cachedAds.get(location);
        if (ad != null) {
            getRewardedVideoController().show(activity, ad);
            cachedAds.remove(location);
        } else {
            // With no cached ad, deliverError logs the error, calls the request's listener and
            // then clears it from showRequest.
            deliverError(showRequest, "Ad is not ready");
        }
    }

    /**
     * Builds the controller with delegate, so all of its display, close, reward and show-error
     * events come back to this adapter.
     */
    public final ChartboostRewardedVideo getRewardedVideoController() {
        if (rewardedVideoController == null)
            rewardedVideoController = new ChartboostRewardedVideo(delegate);
        return rewardedVideoController;
    }

    /**
     * Static forwarders like this one are what delegate calls to reach the instance notify
     * methods.
     */
    public static void dispatchOpened(ChartboostAdapter adapter, String location) {
        adapter.notifyOpened(location);
    }

    /**
     * An event for a location with no stored listener, or a null one, is dropped.
     */
    public final void notifyOpened(String location) {
        AdShowListener listener = listeners.get(location);
        if (listener != null)
            listener.onOpened();
    }

    public static void dispatchClosed(ChartboostAdapter adapter, String location) {
        adapter.notifyClosed(location);
    }

    public final void notifyClosed(String location) {
        AdShowListener listener = listeners.get(location);
        if (listener != null)
            listener.onClosed();
    }

    public static void dispatchError(ChartboostAdapter adapter, String location, String error) {
        adapter.notifyError(location, error);
    }

    /**
     * The error goes to WebServices.sendErrorLog with a null context even when no listener is
     * registered.
     */
    public final void notifyError(String location, String error) {
        AdShowListener listener = listeners.get(location);
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (listener != null)
            listener.onError(error);
    }

    public static void dispatchRewarded(ChartboostAdapter adapter, String location) {
        adapter.notifyRewarded(location);
    }

    public final void notifyRewarded(String location) {
        AdShowListener listener = listeners.get(location);
        if (listener != null)
            listener.onRewarded();
    }

    /**
     * Clearing showRequest.listener after onError means a second deliverError on the same request
     * sends only the log, not a second callback.
     */
    public final void deliverError(ShowRequest showRequest, String error) {
        TapsellLogger.logDebugWithTag(false, "ChartBoostImp", "deliver error " + error);
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (showRequest.listener != null) {
            showRequest.listener.onError(error);
            showRequest.listener = null;
        }
    }
}
