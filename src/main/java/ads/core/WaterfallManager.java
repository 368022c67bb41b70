/*
 * Fills an ad request for a zone by asking ad networks in order, one waterfall step at a time.
 * request asks StateManager whether an ad is already ready or a new run is needed. runWaterfall
 * resets ResponseManager, stamps the start time, arms one overall timeout and picks a mode from
 * WaterfallStore: Tapsell only, a stepped waterfall, or an immediate error. tickWaterfall asks the
 * network for the current step and then schedules checkTtl after that zone's gap time; checkTtl
 * moves to the next step if no ad has arrived. Network callbacks end in deliverResponse or
 * deliverError, and the per-zone state in the shared singletons is keyed by request.adId.
 */
package ads.core;

import android.app.Activity;
import android.os.Handler;

import app.core.callback.AdEventAdapter;
import adcolony.AdColonyImp;
import ads.core.adnetworks.admob.AdMobAdapter;
import app.applovin.AppLovinManager;
import app.ads.chartboost.ChartboostAdapter;
import app.ads.facebook.FacebookManager;
import app.ads.tapsell.TapsellImp;
import ads.core.adnetworks.unityads.UnityAdsAdapter;
import ads.core.adnetworks.vungle.VungleAdapter;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.ZoneModel;

import java.util.List;

public class WaterfallManager {

    public static WaterfallManager instance;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance. The overall timeout, step timers and delayed deliveries all run on that
     * looper.
     */
    public final Handler handler = new Handler();

    public static WaterfallManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebug(false, "WaterfallManager", "make instance");
            instance = new WaterfallManager();
        }
        return instance;
    }

    /**
     * Only IS_READY and SEND_REQUEST are handled; any other state from StateManager.newRequest
     * leaves this call with no action.
     */
    public void request(Activity activity, PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "request");
        switch (StateManager.getInstance().newRequest(request.adId)) {
            case IS_READY:
                // An ad already marked ready for this zone is delivered at once, and no network is
                // asked.
                deliverResponse(request);
                break;
            case SEND_REQUEST:
                runWaterfall(activity, request);
                break;
        }
    }

    public final void runWaterfall(Activity activity, PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "run waterFall");
        // Clears ResponseManager's record for the zone, which checkTtl's availability check and
        // handleNetworkError's error count later read. Otherwise results from a previous run would
        // count toward this one.
        ResponseManager.getInstance().clear(request.adId);
        // Must happen before any network can answer, because deliverByPriority measures elapsed
        // time from request.timestamp.
        markRequestStart(request);
        // One timer covers the whole waterfall, not each step. When it fires, failIfTimedOut ends
        // the request with "Time out" unless it has already finished or been delivered.
        startTimeoutTimer(request);
        // getWaterfallMode also starts a fetch of the zone's waterfall, but the mode is chosen
        // from what the map or preferences hold now.
        switch (WaterfallStore.getInstance().getWaterfallMode(request.adId)) {
            case TAPSELL:
                requestTapsell(activity, request);
                break;
            case WATERFALL:
                tickWaterfall(activity, request);
                break;
            case NONE:
                // NONE means a stored waterfall exists but lists no networks.
                deliverError(request, "No ad available");
                break;
        }
    }

    /**
     * Serves both as the Tapsell-only path and as a waterfall step. onAdShown goes through the
     * same response path as onAdWin, but it passes the network's zone and ad ids, which
     * CacheManager.cacheAd receives.
     */
    public final void requestTapsell(Activity activity, final PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "tapsell request");
        TapsellImp tapsell = TapsellImp.getInstance(activity.getApplication());
        tapsell.requestAd(activity, request, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum networkName) {
                forwardResponse(request, networkName, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }

            @Override
            public void onAdShown(AdNetworkEnum adNetworkEnum, String networkZoneId, String networkAdId) {
                forwardResponse(request, adNetworkEnum, networkZoneId, networkAdId);
            }
        });
    }

    /**
     * The zone for this step is found with StateManager's current step index for request.adId.
     */
    public final void tickWaterfall(Activity activity, final PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "waterFall tick");
        ZoneModel zone = WaterfallStore.getInstance()
                .getZoneModel(request.adId, StateManager.getInstance().getStep(request.adId));

        // With no waterfall, or an empty one, the request falls back to Tapsell and returns
        // without scheduling a next step.
        if (zone == null) {
            requestTapsell(activity, request);
            TapsellLogger.logError("WaterfallManager", "zone Model is null");
            return;
        }

        switch (zone.getName()) {
            case TAPSELL:
                // Only this branch attaches the ZoneModel to the request before the Tapsell
                // request.
                request.zone = zone;
                requestTapsell(activity, request);
                break;
            case UNITY_ADS:
                requestUnityAds(activity, request, zone.getZoneId());
                break;
            case AD_MOB:
                requestAdMob(activity, request, zone.getZoneId());
                break;
            case CHART_BOOST:
                requestChartBoost(activity, request, zone.getZoneId());
                break;
            case AD_COLONY:
                requestAdColony(activity, request, zone.getZoneId());
                break;
            case FACEBOOK:
                requestFacebook(activity, request, zone.getZoneId());
                break;
            case APPLOVIN:
                requestAppLovin(activity, request, zone.getZoneId());
                break;
            case VUNGLE:
                requestVungle(activity, request, zone.getZoneId());
                break;
            // An unknown network sends no request, but the timer below is still scheduled, so the
            // waterfall moves on after the gap.
            case UNKNOWN:
                TapsellLogger.logError("WaterfallManager", "UNKNOWN AD Network");
                break;
        }
        // For example, with gapTime 3000 checkTtl runs 3 seconds later. If no network has reported
        // an ad by then, the step advances and the next zone is asked.
        startTimer(activity, request, zone.getGapTime());
    }

    public final void startTimeoutTimer(final PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "start timeout timer");
        // The delay comes from WaterfallStore.getTimeout: 10000 ms when no waterfall is known or
        // its timeout is under 2000, otherwise the waterfall's own value.
        handler.postDelayed(() -> checkTimeout(request),
                WaterfallStore.getInstance().getTimeout(request.adId));
    }

    public final void markRequestStart(PendingRequest request) {
        long timestamp = System.currentTimeMillis();
        TapsellLogger.logDebug(false, "WaterfallManager", "start request " + timestamp);
        request.timestamp = timestamp;
    }

    public final void startTimer(Activity context, final PendingRequest request, long time) {
        TapsellLogger.logDebug(false, "WaterfallManager", "start timer");
        // Steps are chained only through this delayed call, so each tick schedules at most one
        // successor.
        handler.postDelayed(() -> checkTtlThenRequest(context, request), time);
    }

    /**
     * The network adapters below share one pattern: a win is forwarded with empty network zone and
     * ad ids, and a failure is counted by handleNetworkError. Only the Tapsell and AdMob requests
     * also implement onAdShown with real ids.
     */
    public final void requestUnityAds(Activity context, final PendingRequest request, String placement) {
        TapsellLogger.logDebug(false, "WaterfallManager", "unityAds request");
        UnityAdsAdapter adapter = UnityAdsAdapter.getInstance(context.getApplication());
        adapter.requestAd(request, placement, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum adNetworkEnum) {
                forwardResponse(request, adNetworkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }
        });
    }

    public final void requestAdMob(Activity context, final PendingRequest request, String adUnitId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "adMob request");
        AdMobAdapter adapter = AdMobAdapter.getInstance(context.getApplication());
        adapter.requestAd(context, request, adUnitId, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum adNetworkEnum) {
                forwardResponse(request, adNetworkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }

            @Override
            public void onAdShown(AdNetworkEnum adNetworkEnum, String networkZoneId, String networkAdId) {
                forwardResponse(request, adNetworkEnum, networkZoneId, networkAdId);
            }
        });
    }

    public final void requestChartBoost(Activity context, final PendingRequest request, String adId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "chartBoost request");
        // The Chartboost adapter is obtained from the Activity itself, while most of the others
        // here get the Application.
        ChartboostAdapter adapter = ChartboostAdapter.getInstance(context);
        adapter.requestAd(request, adId, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum adNetworkEnum) {
                forwardResponse(request, adNetworkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }
        });
    }

    public final void requestAdColony(Activity context, final PendingRequest request, String adId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "adcolony request");
        AdColonyImp adColonyImp = AdColonyImp.getInstance();
        adColonyImp.requestAd(context, request, adId, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum adNetworkEnum) {
                forwardResponse(request, adNetworkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }
        });
    }

    public final void requestFacebook(Activity activity, final PendingRequest request, String adId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "facebook request");
        FacebookManager fbManager = FacebookManager.getInstance(activity.getApplication());
        fbManager.requestAd(activity, request, adId, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum adNetworkEnum) {
                forwardResponse(request, adNetworkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }
        });
    }

    public final void requestAppLovin(Activity activity, final PendingRequest request, String zoneId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "applovin request");
        AppLovinManager appLovinManager = AppLovinManager.getInstance(activity.getApplication());
        appLovinManager.requestAd(activity, request, zoneId, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum networkEnum) {
                forwardResponse(request, networkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }

        });
    }

    public final void requestVungle(Activity context, final PendingRequest request, String adId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "vungle request");
        VungleAdapter vungleAdapter = VungleAdapter.getInstance(context.getApplication());
        vungleAdapter.requestAd(request, adId, new AdEventAdapter() {
            @Override
            public void onAdWin(AdNetworkEnum adNetworkEnum) {
                forwardResponse(request, adNetworkEnum, "", "");
            }

            @Override
            public void onAdFailed(String message) {
                forwardError(request, message);
            }

        });
    }

    private void forwardResponse(PendingRequest request, AdNetworkEnum providerName, String networkZoneId, String networkAdId) {
        handleNetworkResponse(request, providerName, networkZoneId, networkAdId);
    }

    private void forwardError(PendingRequest request, String message) {
        handleNetworkError(request, message);
    }

    private void checkTimeout(PendingRequest request) {
        failIfTimedOut(request);
    }

    private void checkTtlThenRequest(Activity activity, PendingRequest request) {
        checkTtl(activity, request);
    }

    /**
     * The target of deliverByPriority's delayed post; by the time it runs, deliverResponse may
     * already have cleared the callback, which makes this a no-op.
     */
    private void deliverLater(final PendingRequest request) {
        deliverResponse(request);
    }

    /**
     * Standard banners are delivered and their state cleared at once. They skip the finished check
     * and are not cached. Other ad types that answer after the request has finished (timed out,
     * errored or cleared) are ignored. Otherwise the ad is marked available and cached.
     */
    public final void handleNetworkResponse(final PendingRequest request, AdNetworkEnum providerName,
                                            String networkZoneId, String networkAdId) {
        TapsellLogger.logDebug(false, "WaterfallManager", "ad network response");
        if (request.adType == AdTypeEnum.STANDARD_BANNER) {
            deliverResponse(request);
            clearState(request);
        } else {
            if (StateManager.getInstance().isFinished(request.adId)) {
                // request was expired
                TapsellLogger.logDebug(false, "WaterfallManager", "request expired");
                return;
            }
            ResponseManager.getInstance().putAvailable(request.adId, request.adType, providerName);
            // cacheId must be on the request before delivery, because deliverResponse passes it to
            // callback.response(cacheId).
            request.cacheId = CacheManager.getInstance().cacheAd(request.adType, providerName, networkZoneId, networkAdId);
            deliverByPriority(request, providerName);
        }
    }

    // Delivers at once when the first network of the waterfall answered or its gap time has passed,
    // otherwise waits out the rest of the gap.
    public final void deliverByPriority(final PendingRequest request, AdNetworkEnum providerName) {
        // Reads only the in-memory map; with no entry there the ad is delivered at once.
        WaterfallModel waterfall = WaterfallStore.getInstance().getCachedWaterfall(request.adId);
        if (waterfall == null) {
            deliverResponse(request);
            return;
        }
        if (waterfall.getWaterfall().size() == 0) {
            // With an empty list nothing is delivered here, so only the overall timeout can end
            // the request.
            return;
        }
        if (waterfall.getWaterfall().get(0).getName() == providerName) {
            deliverResponse(request);
        } else {
            long timeFromRequest = System.currentTimeMillis() - request.timestamp;
            // Example: with primaryGapTime 2000 and an answer from a lower network after 500 ms,
            // delivery is posted 1500 ms later. An answer after 2500 ms is delivered at once.
            // Meanwhile a delivery triggered by the first network would clear the callback first.
            if (timeFromRequest > waterfall.getPrimaryGapTime()) {
                deliverResponse(request);
            } else {
                long timeInFuture = waterfall.getPrimaryGapTime() - timeFromRequest;
                handler.postDelayed(() -> deliverLater(request), timeInFuture);
            }
        }
    }

    /**
     * Errors that arrive after the request finished are ignored. Each other error raises
     * ResponseManager's count, and when the count reaches the number of zones the request fails.
     * With 3 zones, the third error ends it. With no zone list, such as Tapsell-only mode, the
     * limit is 0, so the first error ends it.
     */
    public final void handleNetworkError(PendingRequest request, String message) {
        TapsellLogger.logError("WaterfallManager", "ad network error " + message);
        if (StateManager.getInstance().isFinished(request.adId)) {
            // request was expired
            TapsellLogger.logDebug(false, "WaterfallManager", "request expired");
            return;
        }
        int errorNumber = ResponseManager.getInstance().incrementErrorCount(request.adId);
        List<ZoneModel> zoneModels = WaterfallStore.getInstance().getZones(request.adId);
        if (errorNumber >= (zoneModels != null ? zoneModels.size() : 0)) {
            deliverError(request, "All ad networks returned the error");
        }
    }

    /**
     * Runs after each step's gap. It stops the chain once any network has reported an ad, and
     * moves to the next zone only when StateManager.incrementStep returns true.
     */
    public final void checkTtl(Activity activity, PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "check Ttl");
        if (ResponseManager.getInstance().isAvailable(request.adId)) {
            return;
        }
        if (StateManager.getInstance().incrementStep(request.adId)) {
            tickWaterfall(activity, request);
        }
    }

    /**
     * Marking the zone finished makes handleNetworkResponse (for non-banners), handleNetworkError
     * and failIfTimedOut ignore anything that arrives later.
     */
    public final void clearState(PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "clear state");
        ResponseManager.getInstance().clear(request.adId);
        StateManager.getInstance().setFinished(request.adId);
    }

    /**
     * State is cleared and ReportManager is told of the failure before the callback runs. The
     * callback is nulled afterwards, so a later error or response for this request reaches nobody.
     */
    public final void deliverError(PendingRequest request, String message) {
        TapsellLogger.logDebug(false, "WaterfallManager", "deliver error " + message);
        clearState(request);
        ReportManager.getInstance().onFailedToLoad(request.adId);
        AdRequestCallback callback = request.callback;
        if (callback != null) {
            callback.error(message);
            request.callback = null;
        }
    }

    /**
     * The callback gets response() and then response(cacheId). Nulling it turns repeat deliveries,
     * such as a delayed one after an immediate one, into no-ops.
     */
    public final void deliverResponse(PendingRequest request) {
        TapsellLogger.logDebug(false, "WaterfallManager", "deliver response");
        // Marked delivered before the callbacks run, so the pending timeout sees it.
        // deliverResponse itself does not mark the zone finished.
        StateManager.getInstance().setDelivered(request.adId);
        AdRequestCallback callback = request.callback;
        if (callback != null) {
            callback.response();
            request.callback.response(request.cacheId);
        }
        request.callback = null;
    }

    /**
     * Called when the overall timeout fires. A request that has finished (error or banner
     * response) or been delivered is left alone; anything else fails with "Time out".
     */
    public final void failIfTimedOut(PendingRequest request) {
        if (StateManager.getInstance().isFinished(request.adId))
            return;
        if (StateManager.getInstance().isDelivered(request.adId))
            return;
        deliverError(request, "Time out");
    }
}
