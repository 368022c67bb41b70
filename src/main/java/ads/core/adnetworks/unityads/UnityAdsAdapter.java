/*
 * Loads and shows Unity Ads rewarded and interstitial placements for the waterfall. The SDK holds
 * the ads itself, and the adapter only tracks which placement ids have finished loading, in
 * readyPlacements. requestAd answers at once with a win for a ready placement; otherwise it loads
 * the placement and marks it ready on success. showAd consumes the mark before showing, so each
 * load supports one show. initialize reads the game id from SdkSession, so the session must hold
 * network info first.
 */
package ads.core.adnetworks.unityads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.unity3d.ads.UnityAds;

import ads.core.AdUtils;
import ads.core.PendingRequest;
import ads.core.ReportManager;
import ads.core.SdkSession;
import ads.core.ShowRequest;
import ads.core.TapsellLogger;

import app.core.callback.AdEventAdapter;
import app.network.WebServices;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

import java.util.HashSet;

/**
 * Unity Ads in the waterfall: rewarded video and interstitial, keyed by placement id.
 */
public class UnityAdsAdapter {

    public static UnityAdsAdapter instance;
    /**
     * Placement ids that are loaded and not yet shown; ids enter here in the form the SDK reports
     * them on load.
     */
    public HashSet<String> readyPlacements = new HashSet<>();

    public static UnityAdsAdapter getInstance(Application application) {
        if (instance == null)
            instance = new UnityAdsAdapter();
        return instance;
    }

    /**
     * Looks for the SDK class by name so calls can be skipped when the Unity Ads library is not
     * bundled.
     */
    public static boolean isSdkAvailable() {
        if (AdUtils.isClassAvailable("com.unity3d.ads.UnityAds"))
            return true;
        TapsellLogger.logErrorWithTag("UnityAdsImp", "unity ads imp error");
        return false;
    }

    public static void initialize(Application application) {
        if (isSdkAvailable()) {
            TapsellLogger.logDebugWithTag(false, "UnityAdsImp", "initialize");
            UnityAds.initialize(application, SdkSession.getInstance().adNetworksInfo.unityAdId);
        }
    }

    public static void setUserConsent(Context context, boolean consent) {
        if (isSdkAvailable())
            UnityAds.setGdprConsent(context, consent);
    }

    public void requestAd(PendingRequest request, String placementId, AdEventAdapter adEventAdapter) {
        if (!isSdkAvailable()) {
            ReportManager.getInstance().onError(request.adId, AdNetworkEnum.UNITY_ADS, "unity ads imp error");
            adEventAdapter.onAdFailed("unity ads imp error");
            return;
        }
        // The type check runs before the ready check, so an unsupported type fails even when its
        // placement is ready.
        if (request.adType != AdTypeEnum.REWARDED_VIDEO && request.adType != AdTypeEnum.INTERSTITIAL) {
            adEventAdapter.onAdFailed("unity ads: ad type not supported");
            return;
        }
        TapsellLogger.logDebugWithTag(false, "UnityAdsImp", "requestAd");
        if (readyPlacements.contains(placementId)) {
            adEventAdapter.onAdWin(AdNetworkEnum.UNITY_ADS);
            return;
        }
        ReportManager.getInstance().onNewRequest(request.adId, AdNetworkEnum.UNITY_ADS);
        UnityAds.load(placementId, new UnityAds.IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placement) {
                ReportManager.getInstance().onResponse(request.adId, AdNetworkEnum.UNITY_ADS);
                readyPlacements.add(placement);
                adEventAdapter.onAdWin(AdNetworkEnum.UNITY_ADS);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placement, String message) {
                ReportManager.getInstance().onError(request.adId, AdNetworkEnum.UNITY_ADS, message);
                adEventAdapter.onAdFailed(message);
            }
        });
    }

    public void showAd(Activity activity, ShowRequest request, String placementId, AdTypeEnum adType) {
        TapsellLogger.logDebugWithTag(false, "UnityAdsImp", "showAd");
        final AdShowListener listener = request.listener;
        if (!isSdkAvailable()) {
            notifyError(listener, "unity ads imp error");
            return;
        }
        // remove returns false when the id was not marked ready, so the check and the consume
        // happen in one step.
        if (!readyPlacements.remove(placementId)) {
            notifyError(listener, "Ad is not ready");
            return;
        }
        UnityAds.show(activity, placementId, new UnityAds.IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowStart(String placement) {
                if (listener != null)
                    listener.onOpened();
            }

            // The ready mark was already dropped before the show, so after a failure the placement
            // must be loaded again.
            @Override
            public void onUnityAdsShowFailure(String placement, String message) {
                notifyError(listener, message);
            }

            @Override
            public void onUnityAdsShowComplete(String placement, boolean completed) {
                if (listener == null)
                    return;
                // Only a fully watched rewarded video earns a reward; with completed false, the
                // listener gets onClosed alone.
                if (completed && adType == AdTypeEnum.REWARDED_VIDEO)
                    listener.onRewarded();
                listener.onClosed();
            }
        });
    }

    /**
     * Reports to the server log first, then to the listener if there is one.
     */
    public static void notifyError(AdShowListener listener, String error) {
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (listener != null)
            listener.onError(error);
    }
}
