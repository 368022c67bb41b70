package ads.video;

public interface VideoCallbacks extends BaseCallback {
    void onReady();
    void onBackPressed(String action);
    void onTrackClick(String info, String extra);
    void onPlayed();
    void onVideoData(String data, String json);
    void onReset();
    void onStart2();
    void mute(boolean state);
    void onClose();
    void setOrientation(int orientation);
}
