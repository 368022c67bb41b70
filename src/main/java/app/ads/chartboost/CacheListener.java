/*
 * Callback for one rewarded-video cache request: a cached ad or an error message.
 */
package app.ads.chartboost;

public interface CacheListener {

    void onAdCached(CachedAd cachedAd);

    void onAdFailed(String error);

}
