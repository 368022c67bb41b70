package app.core.callback;

/**
 * Every event carries the id of the ad it concerns.
 */
public interface AdEventListener {
    void onAdLoaded(String adId);
    void onAdError(String adId, String message);
    void onAdClicked(String adId);
    void onAdClosed(String adId);
}
