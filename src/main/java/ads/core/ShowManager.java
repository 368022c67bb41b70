/*
 * Shows a loaded ad for a zone by walking its waterfall in order and handing the request to the
 * first network that has a recorded ad in ResponseManager. show checks availability and calls
 * showWaterfall, which takes the zone list from WaterfallStore; showZone then dispatches on each
 * entry's network name. Each per-network method checks the AvailableAds map, calls that network's
 * showAd and reports the win to ReportManager. Tapsell and AdMob also notify CacheManager. A
 * successful hand-off or an error ends in clearState, which drops the zone's recorded ads and
 * marks its StateManager state FINISHED.
 */
package ads.core;

import android.app.Activity;

import adcolony.AdColonyImp;
import ads.core.adnetworks.admob.AdMobAdapter;
import app.applovin.AppLovinManager;
import app.ads.chartboost.ChartboostAdapter;
import app.ads.facebook.FacebookManager;
import app.ads.tapsell.TapsellImp;
import ads.core.adnetworks.unityads.UnityAdsAdapter;
import ads.core.adnetworks.vungle.VungleAdapter;
import app.network.WebServices;

import ir.tapsell.plus.CacheObject;
import ir.tapsell.plus.TapsellPlusNativeBanner;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.model.AvailableAds;
import ir.tapsell.plus.model.ZoneModel;

import java.util.List;

public class ShowManager {

    public static ShowManager instance;

    /**
     * Lazily creates the single instance; later calls return the same object.
     */
    public static ShowManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ShowManager",
                    "make instance");
            instance = new ShowManager();
        }
        return instance;
    }

    public void show(Activity activity, ShowRequest request) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show");

        // If no network has an ad for the zone, the call fails at once; deliverError also clears
        // the zone's state.
        if (!ResponseManager.getInstance().isAvailable(request.zoneId)) {
            deliverError(request, "Ad is not ready");
            return;
        }

        showWaterfall(activity, request);
    }

    public final void showWaterfall(Activity activity, ShowRequest request) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show waterFall");

        // A null list means the zone has no waterfall, so Tapsell is tried directly with the
        // recorded ads. The boolean from showTapsell is not checked: state is cleared and no
        // listener error is sent even when Tapsell had nothing recorded.
        List<ZoneModel> zones = WaterfallStore.getInstance().getZones(request.zoneId);
        if (zones == null) {
            showTapsell(activity, request, ResponseManager.getInstance().getAvailableAds(request.zoneId));
            clearState(request);
            return;
        }
        // An empty list, unlike null, is treated as a waterfall with no networks and reported as
        // an error.
        if (zones.size() == 0) {
            deliverError(request, "can't find ad network in new waterfall");
            return;
        }

        // List order is priority order, and the first network that has a recorded ad wins. For
        // example, with zones [AD_MOB, TAPSELL] and only TAPSELL recorded, AD_MOB returns false
        // and TAPSELL shows.
        for (int i = 0; i < zones.size(); i++) {
            ZoneModel zone = zones.get(i);

            boolean isShownSuccessfully = showZone(activity, request, zone);
            if (isShownSuccessfully) {
                clearState(request);
                return;
            }
        }

        // Reached only when no zone in the waterfall had a recorded ad for its network.
        deliverError(request, "can't find ad network in new waterfall");
    }

    /**
     * Only Tapsell can supply the native banner here; waterfall order is not consulted. Each
     * failure path sends the error to the listener and also returns a banner object built with
     * true and the same message.
     */
    public TapsellPlusNativeBanner getNativeBanner(Activity activity, ShowRequest request) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "get native object");
        if (!ResponseManager.getInstance().isAvailable(request.zoneId)) {
            deliverError(request, "Ad is not ready");
            return new TapsellPlusNativeBanner(true, "Ad is not ready");
        }

        AvailableAds availableAds = ResponseManager.getInstance().getAvailableAds(request.zoneId);

        // Only the presence of the key matters; the Boolean value is never read beyond the null
        // check. The same holds in every per-network show method below.
        Boolean isAvailableInTapsell = availableAds.availableAdNetwork.get(AdNetworkEnum.TAPSELL);
        if (isAvailableInTapsell != null) {
            TapsellPlusNativeBanner nativeBanner = TapsellImp.getInstance(activity.getApplication()).getNativeBanner(request);
            // The win is reported after the banner is fetched, but unlike showTapsell this path
            // does not notify CacheManager.
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.TAPSELL);
            clearState(request);
            return nativeBanner;
        }
        deliverError(request, "can't find ad network in new waterfall");
        return new TapsellPlusNativeBanner(true, "can't find ad network in new waterfall");
    }

    /**
     * Returns true once the zone's network has been handed the show, and false when that network
     * has no recorded ad or the name is UNKNOWN.
     */
    public final boolean showZone(Activity activity, ShowRequest request, ZoneModel zone) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "find available ad network");

        AvailableAds availableAds = ResponseManager.getInstance().getAvailableAds(request.zoneId);

        switch (zone.getName()) {
            case TAPSELL:
                // Only the Tapsell branch copies the waterfall zone onto the request, because
                // showTapsell takes no zone parameter.
                request.zone = zone;
                return showTapsell(activity, request, availableAds);
            case CHART_BOOST:
                return showChartBoost(activity, request, zone, availableAds);
            case AD_COLONY:
                return showAdColony(activity, request, zone, availableAds);
            case VUNGLE:
                return showVungle(activity, request, zone, availableAds);
            case UNITY_ADS:
                return showUnityAds(activity, request, zone, availableAds);
            case AD_MOB:
                return showAdMob(activity, request, zone, availableAds);
            case FACEBOOK:
                return showFacebook(activity, request, zone, availableAds);
            case APPLOVIN:
                return showAppLovin(activity, request, zone, availableAds);

            // UNKNOWN is logged and falls through to false, so showWaterfall moves on to the next
            // zone.
            case UNKNOWN:
                TapsellLogger.logErrorWithTag(
                        "ShowManager",
                        "UNKNOWN AD Network");
                break;
        }

        return false;
    }

    /**
     * Also serves as the fallback when the zone has no waterfall. True means showAd was called;
     * whether the ad actually displays is left to TapsellImp.
     */
    public final boolean showTapsell(Activity activity, ShowRequest request, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show tapsell");

        Boolean isAvailableInTapsell = availableAds.availableAdNetwork.get(AdNetworkEnum.TAPSELL);


        if (isAvailableInTapsell != null) {
            TapsellImp.getInstance(activity.getApplication()).showAd(activity, request, availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.TAPSELL);

            // Only Tapsell and AdMob tell CacheManager which network won for request.adId; the
            // other networks skip this step.
            CacheManager.getInstance().notifyWin(availableAds.adType, AdNetworkEnum.TAPSELL, request.adId);

            return true;
        }
        return false;
    }

    public final boolean showChartBoost(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show ChartBoost");

        Boolean isAvailableInChartBoost = availableAds.availableAdNetwork.get(AdNetworkEnum.CHART_BOOST);
        if (isAvailableInChartBoost != null) {
            // Unlike the other adapters, Chartboost's instance is obtained from the Activity
            // rather than the Application.
            ChartboostAdapter.getInstance(activity).showAd(activity, request, zone.getZoneId(),
                    availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.CHART_BOOST);
            return true;
        }
        return false;
    }

    public final boolean showVungle(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show Vungle");

        Boolean isAvailableInVungle = availableAds.availableAdNetwork.get(AdNetworkEnum.VUNGLE);
        if (isAvailableInVungle != null) {
            VungleAdapter.getInstance(activity.getApplication()).showAd(
                    activity, request,
                    zone.getZoneId(),
                    availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.VUNGLE);
            return true;
        }
        return false;
    }

    public final boolean showUnityAds(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show unityAds");

        Boolean isAvailableInUnityAds = availableAds.availableAdNetwork.get(AdNetworkEnum.UNITY_ADS);
        if (isAvailableInUnityAds != null) {
            UnityAdsAdapter.getInstance(activity.getApplication()).showAd(
                    activity,
                    request,
                    zone.getZoneId(),
                    availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.UNITY_ADS);
            return true;
        }
        return false;
    }

    public final boolean showAdMob(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show AdMob");

        Boolean isAvailableInAdMob = availableAds.availableAdNetwork.get(AdNetworkEnum.AD_MOB);
        if (isAvailableInAdMob != null) {
            AdMobAdapter.getInstance(activity.getApplication()).showAd(activity, request, zone.getZoneId(), availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.AD_MOB);
            CacheManager.getInstance().notifyWin(availableAds.adType, AdNetworkEnum.AD_MOB, request.adId);
            return true;
        }
        return false;
    }

    public final boolean showFacebook(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show Facebook");

        Boolean isAvailableInFacebook = availableAds.availableAdNetwork.get(AdNetworkEnum.FACEBOOK);
        if (isAvailableInFacebook != null) {
            // Facebook's showAd receives no Activity, only the request, network zone id and ad
            // type.
            FacebookManager.getInstance(activity.getApplication()).showAd(request, zone.getZoneId(), availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.FACEBOOK);
            return true;
        }
        return false;
    }

    public final boolean showAppLovin(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show AppLovin");

        Boolean isAvailableInAppLovin = availableAds.availableAdNetwork.get(AdNetworkEnum.APPLOVIN);
        if (isAvailableInAppLovin != null) {
            AppLovinManager.getInstance(activity.getApplication()).showAd(
                    activity,
                    request,
                    zone.getZoneId()
                    , availableAds.adType);

            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.APPLOVIN);
            return true;
        }
        return false;
    }

    public final boolean showAdColony(Activity activity, ShowRequest request, ZoneModel zone, AvailableAds availableAds) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show AdColony");

        Boolean isAvailableInAdcolony = availableAds.availableAdNetwork.get(AdNetworkEnum.AD_COLONY);
        if (isAvailableInAdcolony != null) {
            // AdColony's instance is obtained without any context.
            AdColonyImp.getInstance().showAd(activity, request, zone.getZoneId(), availableAds.adType);
            ReportManager.getInstance().onWin(request.zoneId, AdNetworkEnum.AD_COLONY);
            return true;
        }
        return false;
    }

    /**
     * Shows a native banner straight from a cached ad chosen by adId. When there is no cache
     * object or no winner, it falls back to the normal waterfall show. The Tapsell and AdMob
     * branches neither report a win nor call clearState. A cached winner from any other network
     * ends in an error.
     */
    public void showWithAdId(Activity activity, ShowRequest request, String adId) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "show with adId");

        CacheObject cacheObject = CacheManager.getInstance().getCacheObject(adId);
        if (cacheObject == null || cacheObject.winner == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ShowManager",
                    "cacheObject isn't available");
            show(activity, request);
        } else if (cacheObject.winner == AdNetworkEnum.TAPSELL) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ShowManager",
                    "cacheObject is TAPSELL");
            request.tapsellAdId = cacheObject.tapsellAdId;
            TapsellImp.getInstance(activity.getApplication()).showAd(activity, request, AdTypeEnum.NATIVE_BANNER);
        } else if (cacheObject.winner == AdNetworkEnum.AD_MOB) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ShowManager",
                    "cacheObject is AD_MOB");
            // The cached AdMob ad id is stored in the tapsellAdId field too, and the network zone
            // id comes from the cache object instead of the waterfall.
            request.tapsellAdId = cacheObject.adMobAdId;
            AdMobAdapter.getInstance(activity.getApplication()).showAd(activity, request, cacheObject.adMobZoneId, AdTypeEnum.NATIVE_BANNER);
        } else {
            deliverError(request, "Ad is not ready");
        }
    }

    public final void deliverError(ShowRequest request, String errorMessage) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "deliver error " + errorMessage);

        // State is cleared before the listener is called, so a listener that requests again finds
        // the zone cleared and its state FINISHED.
        clearState(request);

        // Logs the show error remotely with the type PLUS_SHOW_ERROR.
        WebServices.sendErrorLog(null, errorMessage, "PLUS_SHOW_ERROR");
        if (request.listener != null) {
            request.listener.onError(errorMessage);
            // Nulling the listener makes it fire at most once even if deliverError runs again with
            // the same request.
            request.listener = null;
        }
    }

    public final void clearState(ShowRequest request) {
        TapsellLogger.logDebugWithTag(
                false,
                "ShowManager",
                "clear state");
        // After this, isAvailable returns false for the zone until new responses are recorded;
        // setFinished does nothing if the zone has no state.
        ResponseManager.getInstance().clear(request.zoneId);
        StateManager.getInstance().setFinished(request.zoneId);
    }
}
