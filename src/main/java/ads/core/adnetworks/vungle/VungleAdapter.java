/*
 * Loads and shows Vungle rewarded and interstitial placements for the waterfall. Unlike the other
 * adapters it keeps no state of its own. The Vungle SDK's canPlayAd decides both whether a request
 * wins at once and whether a show can go ahead. Load results go to ReportManager and to the
 * AdEventAdapter, and show events go to the request's listener. initialize takes the app id from
 * SdkSession, which must be set up first.
 */
package ads.core.adnetworks.vungle;

import android.app.Activity;
import android.app.Application;

import com.vungle.warren.Vungle;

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

/**
 * Vungle in the waterfall: rewarded video and interstitial, keyed by placement id.
 */
public class VungleAdapter {

    public static VungleAdapter instance;

    public static VungleAdapter getInstance(Application application) {
        if (instance == null)
            instance = new VungleAdapter();
        return instance;
    }

    public static boolean isSdkAvailable() {
        if (AdUtils.isClassAvailable("com.vungle.warren.Vungle"))
            return true;
        TapsellLogger.logErrorWithTag("VungleImp", "vungle imp error");
        return false;
    }

    public static void initialize(Application application) {
        if (isSdkAvailable()) {
            TapsellLogger.logDebugWithTag(false, "VungleImp", "initialize");
            Vungle.init(SdkSession.getInstance().adNetworksInfo.vungleId, application);
        }
    }

    /**
     * Passes the consent answer to Vungle, and is silently skipped when the SDK is missing.
     */
    public static void setGdprConsent(boolean consent) {
        if (isSdkAvailable())
            Vungle.updateConsentStatus(consent);
    }

    public void requestAd(PendingRequest request, String placementId, AdEventAdapter adEventAdapter) {
        if (!isSdkAvailable()) {
            ReportManager.getInstance().onError(request.adId, AdNetworkEnum.VUNGLE, "vungle imp error");
            adEventAdapter.onAdFailed("vungle imp error");
            return;
        }
        if (request.adType != AdTypeEnum.REWARDED_VIDEO && request.adType != AdTypeEnum.INTERSTITIAL) {
            adEventAdapter.onAdFailed("vungle: ad type not supported");
            return;
        }
        TapsellLogger.logDebugWithTag(false, "VungleImp", "requestAd");
        // An ad already playable for this placement wins without a new load or a new ReportManager
        // request.
        if (Vungle.canPlayAd(placementId)) {
            adEventAdapter.onAdWin(AdNetworkEnum.VUNGLE);
            return;
        }
        ReportManager.getInstance().onNewRequest(request.adId, AdNetworkEnum.VUNGLE);
        Vungle.loadAd(placementId, new Vungle.LoadAdCallback() {
            @Override
            public void onAdLoad(String placement) {
                ReportManager.getInstance().onResponse(request.adId, AdNetworkEnum.VUNGLE);
                adEventAdapter.onAdWin(AdNetworkEnum.VUNGLE);
            }

            @Override
            public void onError(String placement, String message) {
                ReportManager.getInstance().onError(request.adId, AdNetworkEnum.VUNGLE, message);
                adEventAdapter.onAdFailed(message);
            }
        });
    }

    public void showAd(Activity activity, ShowRequest request, String placementId, AdTypeEnum adType) {
        TapsellLogger.logDebugWithTag(false, "VungleImp", "showAd");
        final AdShowListener listener = request.listener;
        if (!isSdkAvailable()) {
            notifyError(listener, "vungle imp error");
            return;
        }
        // Relies on the SDK's own cache; nothing is consumed here, so whether the placement is
        // ready after a show is up to Vungle.
        if (!Vungle.canPlayAd(placementId)) {
            notifyError(listener, "Ad is not ready");
            return;
        }
        Vungle.playAd(activity, placementId, new Vungle.PlayAdCallback() {
            @Override
            public void onAdStart(String placement) {
                if (listener != null)
                    listener.onOpened();
            }

            @Override
            public void onError(String placement, String message) {
                notifyError(listener, message);
            }

            // Only a completed rewarded video is rewarded; every end with a listener gets
            // onClosed, which comes after the reward when there is one.
            @Override
            public void onAdEnd(String placement, boolean completed) {
                if (listener == null)
                    return;
                if (completed && adType == AdTypeEnum.REWARDED_VIDEO)
                    listener.onRewarded();
                listener.onClosed();
            }
        });
    }

    /**
     * Logs to the server with the PLUS_SHOW_ERROR tag, then tells the listener if there is one.
     */
    public static void notifyError(AdShowListener listener, String error) {
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (listener != null)
            listener.onError(error);
    }
}
