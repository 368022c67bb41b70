/*
 * Loads and shows AdMob rewarded and interstitial ads for the waterfall. requestAd first checks
 * that the SDK is on the classpath and answers at once with a win when an ad for the unit is
 * already cached. Otherwise it starts a load whose callback reports to ReportManager, caches the
 * ad in the ads map and signals the AdEventAdapter. showAd takes that ad out of the map, so each
 * loaded ad is shown at most once. It relays open, close and reward events to the show request's
 * listener.
 */
package ads.core.adnetworks.admob;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import ads.core.AdUtils;
import ads.core.PendingRequest;
import ads.core.ReportManager;
import ads.core.ShowRequest;
import ads.core.TapsellLogger;

import app.core.callback.AdEventAdapter;
import app.network.WebServices;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

import java.util.HashMap;

/**
 * AdMob in the waterfall: rewarded video and interstitial, keyed by ad unit id.
 */
public class AdMobAdapter {

    /**
     * The single adapter, made on the first getInstance call; the Application argument is not
     * used.
     */
    public static AdMobAdapter instance;
    /**
     * Loaded ads by ad unit id, held as the RewardedAd or InterstitialAd objects; onAdLoaded fills
     * an entry and showAd removes it.
     */
    public HashMap<String, Object> ads = new HashMap<>();

    public static AdMobAdapter getInstance(Application application) {
        if (instance == null)
            instance = new AdMobAdapter();
        return instance;
    }

    /**
     * Checks for the class by name so calls can be skipped when the AdMob library is not bundled,
     * logging an error in that case.
     */
    public static boolean isSdkAvailable() {
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.MobileAds"))
            return true;
        TapsellLogger.logErrorWithTag("AdMobImp", "admob imp error");
        return false;
    }

    public static void initialize(Application application) {
        if (isSdkAvailable()) {
            TapsellLogger.logDebugWithTag(false, "AdMobImp", "initialize");
            MobileAds.initialize(application);
        }
    }

    public void requestAd(Activity activity, PendingRequest request, String adUnitId, AdEventAdapter adEventAdapter) {
        if (!isSdkAvailable()) {
            ReportManager.getInstance().onError(request.adId, AdNetworkEnum.AD_MOB, "admob imp error");
            adEventAdapter.onAdFailed("admob imp error");
            return;
        }
        TapsellLogger.logDebugWithTag(false, "AdMobImp", "requestAd");
        // A cached ad counts as a win without a new load or a new ReportManager request.
        if (ads.containsKey(adUnitId)) {
            adEventAdapter.onAdWin(AdNetworkEnum.AD_MOB);
            return;
        }
        switch (request.adType) {
            case REWARDED_VIDEO:
                ReportManager.getInstance().onNewRequest(request.adId, AdNetworkEnum.AD_MOB);
                RewardedAd.load(activity, adUnitId, loadCallback(request, adUnitId, adEventAdapter));
                break;
            case INTERSTITIAL:
                ReportManager.getInstance().onNewRequest(request.adId, AdNetworkEnum.AD_MOB);
                InterstitialAd.load(activity, adUnitId, loadCallback(request, adUnitId, adEventAdapter));
                break;
            // Other ad types fail without any ReportManager report.
            default:
                adEventAdapter.onAdFailed("admob: ad type not supported");
        }
    }

    /**
     * One generic callback serves both ad types; whatever the load hands back as T is stored as-is
     * under the unit id.
     */
    public final <T> MobileAds.LoadCallback<T> loadCallback(PendingRequest request, String adUnitId, AdEventAdapter adEventAdapter) {
        return new MobileAds.LoadCallback<T>() {
            @Override
            public void onAdLoaded(T ad) {
                ReportManager.getInstance().onResponse(request.adId, AdNetworkEnum.AD_MOB);
                ads.put(adUnitId, ad);
                adEventAdapter.onAdWin(AdNetworkEnum.AD_MOB);
            }

            @Override
            public void onAdFailedToLoad(String message) {
                ReportManager.getInstance().onError(request.adId, AdNetworkEnum.AD_MOB, message);
                adEventAdapter.onAdFailed(message);
            }
        };
    }

    public void showAd(Activity activity, ShowRequest request, String adUnitId, AdTypeEnum adType) {
        TapsellLogger.logDebugWithTag(false, "AdMobImp", "showAd");
        final AdShowListener listener = request.listener;
        if (!isSdkAvailable()) {
            notifyError(listener, "admob imp error");
            return;
        }
        // Removing the ad before showing it means a second showAd on the same unit finds nothing
        // and reports "Ad is not ready".
        Object ad = ads.remove(adUnitId);
        MobileAds.FullScreenContentCallback content = new MobileAds.FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null)
                    listener.onOpened();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null)
                    listener.onClosed();
            }
        };
        // The class of the cached object picks the show call; the adType argument is not
        // consulted.
        if (ad instanceof RewardedAd) {
            ((RewardedAd) ad).show(activity, content, () -> {
                if (listener != null)
                    listener.onRewarded();
            });
        } else if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).show(activity, content);
        } else {
            notifyError(listener, "Ad is not ready");
        }
    }

    /**
     * Sends the error to the server log with the PLUS_SHOW_ERROR tag, then to the listener when
     * there is one.
     */
    public static void notifyError(AdShowListener listener, String error) {
        WebServices.sendErrorLog(null, error, "PLUS_SHOW_ERROR");
        if (listener != null)
            listener.onError(error);
    }
}
