/*
 * Callback contract for video state events: ready, played, reset, click and start.
 */
package ads.video;

public interface VideoStateListener extends BaseCallback {
    void onReady();
    void onPlayed();
    void onReset();
    void onClick();
    void onStart();
}
