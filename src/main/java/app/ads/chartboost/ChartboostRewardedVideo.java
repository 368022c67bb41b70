/*
 * Wraps the static Chartboost rewarded-video calls for the adapter. request stores the latest
 * CacheListener and location, asks the SDK to cache, and installs delegate. The SDK's cache and
 * load-failure events go to that stored listener, while display, dismiss and completion events go
 * to the AdEventListener given at construction. show proceeds only when the SDK reports a video
 * for the ad's location; otherwise it reports the error through the same AdEventListener.
 */
package app.ads.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import ads.core.TapsellLogger;

import app.core.callback.AdEventListener;

public class ChartboostRewardedVideo {

    /**
     * Replaced on every request, so only the most recent request's listener gets the cache result
     * or failure.
     */
    public CacheListener listener;
    public AdEventListener callback;
    /**
     * Location of the most recent request, copied into each CachedAd created on a cache event.
     */
    public String location;

    public ChartboostRewardedVideo(AdEventListener callback) {
        this.callback = callback;
    }

    /**
     * These static accessors let the anonymous delegate read the enclosing instance's fields.
     */
    public static String getLocation(ChartboostRewardedVideo video) {
        return video.location;
    }

    public static CacheListener getListener(ChartboostRewardedVideo video) {
        return video.listener;
    }

    public static AdEventListener getCallback(ChartboostRewardedVideo video) {
        return video.callback;
    }

    /**
     * The listener and location are set before the cache call, so they are in place when the
     * delegate reports on it. setDelegate runs on every request.
     */
    public void request(String location, CacheListener listener) {
        TapsellLogger.logDebugWithTag(false, "ChartboostRewardedVideo", "request");
        this.listener = listener;
        this.location = location;
        Chartboost.cacheRewardedVideo(location);
        Chartboost.setDelegate(delegate);
    }

    public void show(Activity activity, CachedAd cachedAd) {
        TapsellLogger.logDebugWithTag(false, "ChartboostRewardedVideo", "show");
        // onCreate, onStart and onResume run with the given activity just before
        // showRewardedVideo. All four calls are skipped when the SDK has no video for the
        // location.
        if (Chartboost.hasRewardedVideo(cachedAd.location)) {
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showRewardedVideo(cachedAd.location);
        } else {
            TapsellLogger.logErrorWithTag("ChartboostRewardedVideo", "Ad is not ready");
            // This error goes to callback, not the cache listener, so the adapter handles it as a
            // show error for that location.
            callback.onAdError(cachedAd.location, "Ad is not ready");
        }
    }

    /**
     * A field, so the same delegate object is handed to the SDK on each request.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            TapsellLogger.logDebugWithTag(false, "ChartboostRewardedVideo", "didCacheRewardedVideo");
            // the cached ad keeps the location of the last request
            getListener(ChartboostRewardedVideo.this).onAdCached(new CachedAd(getLocation(ChartboostRewardedVideo.this)));
        }

        @Override
        public void willDisplayVideo(String location) {
            super.willDisplayVideo(location);
            TapsellLogger.logDebugWithTag(false, "ChartboostRewardedVideo", "willDisplayVideo");
            // The display event is reported as onAdOpened, which the adapter turns into onOpened.
            getCallback(ChartboostRewardedVideo.this).onAdOpened(location);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            super.didDismissRewardedVideo(location);
            TapsellLogger.logDebugWithTag(false, "ChartboostRewardedVideo", "didDismissRewardedVideo");
            getCallback(ChartboostRewardedVideo.this).onAdClosed(location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            TapsellLogger.logErrorWithTag("ChartboostRewardedVideo", "didFailToLoadRewardedVideo " + error.name());
            getListener(ChartboostRewardedVideo.this).onAdFailed(error.name());
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);
            TapsellLogger.logDebugWithTag(false, "ChartboostRewardedVideo", "didCompleteRewardedVideo " + reward);
            // Completion is reported as onAdRewarded, which the adapter turns into onRewarded. The
            // reward amount is only logged.
            getCallback(ChartboostRewardedVideo.this).onAdRewarded(location);
        }

    };
}
