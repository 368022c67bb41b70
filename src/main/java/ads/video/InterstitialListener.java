/*
 * Callback contract for interstitial ad events, from ready and start through click and close.
 */
package ads.video;

public interface InterstitialListener extends BaseCallback {
    void onReady();
    void onPlayed();
    void onReset();
    void onStart();
    void onClick();
    void onClose();
}
