/*
 * Callback contract for the video ad page: lifecycle events plus the click, data, mute, back press
 * and orientation calls that JsBridge forwards.
 */
package ads.video;

public interface VideoCallbacks extends BaseCallback {
    void onReady();
    void onBackPressed(String result);
    void onTrackClick(String url, String raw);
    void onPlayed();
    void onVideoData(String url, String raw);
    void onReset();
    void onStart();
    void mute(boolean muted);
    void onClose();
    void setOrientation(int orientation);
}
