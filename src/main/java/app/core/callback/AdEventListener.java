/*
 * Per-ad lifecycle events (opened, error, rewarded and closed), each keyed by ad id.
 */
package app.core.callback;

public interface AdEventListener {
    void onAdOpened(String adId);
    void onAdError(String adId, String message);
    void onAdRewarded(String adId);
    void onAdClosed(String adId);
}
