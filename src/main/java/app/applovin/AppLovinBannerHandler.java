/*
 * Loads a standard AppLovin banner and attaches it to a host container while respecting the cached
 * waterfall's order. createBanner initializes the SDK, builds the view on the main thread and
 * starts a load. When the ad arrives, the gap logic attaches it now or after the primary gap time.
 * addBannerWhenReady then adds the view on the main thread only if the container is still empty,
 * and reports the win. The shared counter supplies view ids only below API 17.
 */
package app.applovin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import ads.core.ReportManager;
import ads.core.SdkSession;
import ads.core.TapsellLogger;
import ads.core.WaterfallStore;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.WaterfallModel;

import java.util.concurrent.atomic.AtomicInteger;

public class AppLovinBannerHandler {
    public static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Called once a banner has loaded; it forwards to loadBannerAfterGap with the same arguments.
     */
    public static void loadBannerWithGap(final ViewGroup container, final AppLovinAdView adView, final String adId, final long timestamp, final AppLovinLoadCallback callback) {


        loadBannerAfterGap(container, adView, adId, timestamp, callback);

    }

    // Places the banner at once unless another network leads the waterfall and its primary gap time has not passed yet.
    public static void loadBannerAfterGap(final ViewGroup container, final AppLovinAdView adView, final String adId, final long timestamp, final AppLovinLoadCallback callback) {


        // The waterfall cached for this request id decides whether AppLovin may place its banner
        // now.
        WaterfallModel waterfallModel = WaterfallStore.getInstance().getCachedWaterfall(adId);


        // Without a cached waterfall there is no order to respect, so the banner is placed at
        // once.
        if (waterfallModel == null) {
            addBannerWhenReady(container, adView, adId, callback);

        } else {

            if (waterfallModel.getWaterfall().size() == 0 && callback != null) {
                callback.onAdFailed("can't find ad network in new waterfall");
            } else if (waterfallModel.getWaterfall().get(0).getName() == AdNetworkEnum.APPLOVIN) {
                addBannerWhenReady(container, adView, adId, callback);

            } else {
                // timestamp marks the start of the request, so elapsed is how long the waterfall
                // has been running.
                long elapsed = System.currentTimeMillis() - timestamp;
                // The comparison is strict: with a gap of 3000 ms, an elapsed time of exactly 3000
                // ms still takes the delayed branch, with a wait of 0 ms.
                if (elapsed > waterfallModel.getPrimaryGapTime()) {
                    addBannerWhenReady(container, adView, adId, callback);

                } else {
                    // new Handler() binds to the calling thread's Looper; addBannerWhenReady still
                    // moves the attach itself onto the main thread.
                    Handler handler = new Handler();
                    // This is the rest of the gap: a 3000 ms gap with 1200 ms elapsed waits 1800
                    // ms before placing.
                    long waitTime = waterfallModel.getPrimaryGapTime() - elapsed;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addBannerWhenReady(container, adView, adId, callback);
                        }
                    }, waitTime);
                }
            }
        }
    }

    /**
     * The callback gets onAdFailed if the SDK cannot be obtained or the load fails, and onAdLoaded
     * only once the view is actually attached to the container.
     */
    public static void createBanner(Context activity, ViewGroup container, String zoneId, AppLovinAdSize adSize, String adId, final long timestamp, AppLovinLoadCallback callback) {
        TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "showBannerAd");

        AppLovinSdk sdk = AppLovinManager.getInstance(activity).initialize(activity, SdkSession.getInstance().adNetworksInfo.appLovinId);

        // A null SDK means the AppLovin classes are missing or no key is configured; this failure
        // is reported synchronously on the caller's thread.
        if (sdk == null) {
            TapsellLogger.logErrorWithTag("AppLovinStandardBanner", "sdk not initialized");
            callback.onAdFailed("sdk not initialized");
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

            final AppLovinAdView adView = new AppLovinAdView(sdk, adSize, zoneId, activity);
            adView.setId(nextViewId());

            adView.setAdLoadListener(new AppLovinAdLoadListener() {

                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "adReceived : Banner loaded");
                    // The response is reported when the ad loads, apart from the win that is
                    // reported when the view is attached.
                    ReportManager.getInstance().onResponse(adId, AdNetworkEnum.APPLOVIN);

                    // The ad is ready here, but attaching it may still wait for the waterfall gap.
                    AppLovinBannerHandler.loadBannerWithGap(container, adView, adId, timestamp, callback);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    TapsellLogger.logErrorWithTag("AppLovinStandardBanner", "failedToReceiveAd : Banner failed to load with error code " + errorCode);
                    callback.onAdFailed("failedToReceiveAd " + errorCode);
                }
            });
            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "Banner Displayed");

                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "Banner Hidden");
                }
            });
            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    TapsellLogger.logDebugWithTag(true, "AppLovinStandardBanner", "Banner Clicked");
                }
            });

            adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
                @Override
                public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "Banner opened fullscreen");
                }

                @Override
                public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "Banner left application");
                }

                @Override
                public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "Banner closed fullscreen");

                }

                @Override
                public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode code) {
                    TapsellLogger.logDebugWithTag(false, "AppLovinStandardBanner", "Banner failed to display with error code" + code);

                }
            });

            adView.loadNextAd();

        });


    }

    /**
     * On API 17 and above this uses the platform generator. Otherwise a compare-and-set loop
     * returns the counter's current value and stores the next one.
     */
    public static int nextViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            for (; ; ) {
                int result = viewIdCounter.get();
                int newValue = result + 1;
                // Ids stay between 1 and 0x00FFFFFF: when the counter holds 0x00FFFFFF, that value
                // is returned and 1 is stored.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // If another thread moved the counter between get and set, the loop retries with
                // the new value, so no id is handed out twice.
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /**
     * Posts the attach to the main thread, because views may only be added there.
     */
    public static void addBannerWhenReady(ViewGroup container, AppLovinAdView adView, String adId, AppLovinLoadCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            // Only a banner for an empty container is attached. If the container already has a
            // child, nothing is added, no win is reported and the callback is not called.
            if (container.getChildCount() == 0) {
                ReportManager.getInstance().onWin(adId, AdNetworkEnum.APPLOVIN);
                container.addView(adView);
                // The holder carries no ad; for banners it only signals that the view was placed.
                callback.onAdLoaded(new AppLovinAdHolder());
            }
        });
    }
}
