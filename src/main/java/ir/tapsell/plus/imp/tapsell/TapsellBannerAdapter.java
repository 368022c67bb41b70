/*
 * Builds a Tapsell banner view on the main thread, waits for it to load, and then decides whether
 * to attach it to the caller's container at once or after a delay, based on the zone's cached
 * waterfall. Load failures (error, no ad, no network) reach the AdLoadListener as onFailed. A
 * filled request is reported to ReportManager. It then passes through checkAndShowBanner and
 * checkShowBanner, which choose the timing, to showBanner, which adds the view only to an empty
 * container, reports a win and calls onLoaded.
 */
package ir.tapsell.plus.imp.tapsell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import ads.core.ReportManager;
import ads.core.TapsellLogger;
import ads.core.WaterfallStore;
import app.ads.tapsell.AdLoadListener;
import app.ads.tapsell.TapsellAdHolder;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.ZoneModel;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.models.SdkPlatformEnum;

public class TapsellBannerAdapter {

    /**
     * requestTime is when the request started; it is carried through to checkShowBanner to measure
     * how much of the primary gap time has already passed. View creation and listener setup are
     * posted to the main looper, so the caller may be on any thread.
     */
    public static void showBannerAd(
            Context ctx, final ViewGroup container, final String zoneId,
            TapsellBannerType bannerType, long requestTime, AdLoadListener adCallback) {
        TapsellLogger.logDebugWithTag(false, "TapsellStandardBanner", "showBannerAd");

        new Handler(Looper.getMainLooper())
                .post(() -> {
                    final TapsellBannerView tapsellBannerView = new TapsellBannerView(ctx, bannerType, zoneId, SdkPlatformEnum.TAPSELL_PLUS);
                    tapsellBannerView.setEventListener(new TapsellBannerViewEventListener() {
                        @Override
                        public void onError(String message) {
                            TapsellLogger.logErrorWithTag("TapsellStandardBanner", "onError "+message);
                            // The SDK's message is forwarded unchanged, while the no-ad and
                            // no-network cases below send fixed strings instead.
                            adCallback.onFailed(message);
                        }

                        @Override
                        public void onHideBannerView() {
                            // Hiding is only logged; the load listener is not told.
                            TapsellLogger.logDebugWithTag(false, "TapsellStandardBanner", "onHideBannerView");

                        }

                        @Override
                        public void onNoAdAvailable() {

                            TapsellLogger.logErrorWithTag("TapsellStandardBanner", "onNoAdAvailable");
                            adCallback.onFailed("NoAdAvailable");
                        }

                        @Override
                        public void onNoNetwork() {

                            TapsellLogger.logErrorWithTag("TapsellStandardBanner", "onNoNetwork");
                            adCallback.onFailed("NoNetwork");
                        }

                        @Override
                        public void onRequestFilled() {
                            TapsellLogger.logDebugWithTag(false, "TapsellStandardBanner", "onRequestFilled");
                            // The response is reported before the display decision, so it is
                            // recorded even when the banner is later not added.
                            ReportManager.getInstance().onResponse(zoneId, AdNetworkEnum.TAPSELL);
                            checkAndShowBanner(
                                    container,
                                    tapsellBannerView,
                                    zoneId,
                                    requestTime,
                                    adCallback
                            );


                        }
                    });

                });
    }

    /**
     * Runs on the main looper because it changes the view hierarchy. If the container already has
     * a child, nothing is reported, added or called back, so adCallback then gets neither onLoaded
     * nor onFailed. When the container is empty, onWin is reported before addView, and onLoaded
     * receives an empty TapsellAdHolder.
     */
    public static void showBanner(ViewGroup container, TapsellBannerView view, String zoneId, AdLoadListener adCallback) {
        TapsellLogger.logDebugWithTag(false, "TapsellStandardBanner", "showBanner");

        new Handler(Looper.getMainLooper()).post(() -> {
            if (container.getChildCount() == 0) {
                ReportManager.getInstance().onWin(zoneId, AdNetworkEnum.TAPSELL);
                container.addView(view);
                adCallback.onLoaded(new TapsellAdHolder());
            }
        });
    }

    public static void checkShowBanner(final ViewGroup container,
                                       final TapsellBannerView view,
                                       String zoneId,
                                       final long startRequestTime,
                                       AdLoadListener adCallback) {
        TapsellLogger.logDebugWithTag(false, "TapsellStandardBanner", "checkShowBanner");

        // Without a cached waterfall for the zone there is nothing to wait for, and the banner is
        // shown at once.
        WaterfallModel waterfallModel = WaterfallStore.getInstance().getCachedWaterfall(zoneId);

        if (waterfallModel == null) {
            showBanner(container, view, zoneId, adCallback);
            return;
        }

        // An empty waterfall ends with onFailed and the banner is never added, provided a callback
        // was given.
        if (waterfallModel.getWaterfall().size() == 0 && adCallback != null) {
            adCallback.onFailed("can't find ad network in new waterfall");
            return;
        }

        ZoneModel zoneModel = waterfallModel.getWaterfall().get(0);
        // When Tapsell is the first network in the waterfall, the banner is shown without waiting.
        if (zoneModel.getName() == AdNetworkEnum.TAPSELL) {
            showBanner(container, view, zoneId, adCallback);
            return;
        }

        // Otherwise the banner is held until the primary gap time has elapsed since the request
        // started. For example, with a 3000 ms gap and 1200 ms elapsed, it is shown after a
        // further 1800 ms; with 3500 ms elapsed it is shown now. Exactly 3000 ms elapsed takes the
        // delayed branch with a delay of 0.
        long currentTime = System.currentTimeMillis();
        long timePast = currentTime - startRequestTime;
        if (timePast > waterfallModel.getPrimaryGapTime()) {
            showBanner(container, view, zoneId, adCallback);
        } else {
            // wait out the rest of the primary gap time before showing
            new Handler().postDelayed(
                    () -> showBanner(container, view, zoneId, adCallback),
                    waterfallModel.getPrimaryGapTime() - timePast);
        }
    }

    /**
     * Forwards its arguments unchanged to checkShowBanner; this is the entry point used from
     * onRequestFilled.
     */
    public static void checkAndShowBanner(final ViewGroup container,
                                          final TapsellBannerView view,
                                          String zoneId,
                                          final long startRequestTime,
                                          AdLoadListener adCallback) {

        TapsellBannerAdapter.checkShowBanner(container, view, zoneId, startRequestTime, adCallback);
    }
}
