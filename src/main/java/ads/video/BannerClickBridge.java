/*
 * Adapts VideoCallbacks for a banner so that only a click reported by its WebView page has any
 * effect. onTrackClick posts a ClickRunnable to the banner's handler, which replays the stored
 * click listener. Every other callback does nothing.
 */
package ads.video;

import android.view.View;

public class BannerClickBridge implements VideoCallbacks {

    public final BannerShowTask owner;
    public final View.OnClickListener listener;

    public BannerClickBridge(BannerShowTask owner, View.OnClickListener listener) {
        super();
        this.owner = owner;
        this.listener = listener;
    }

    public void onReady() {
    }

    public void onBackPressed(String result) {
    }

    public void onTrackClick(String url, String raw) {
        // JavaScript interface calls arrive on a WebView worker thread, so the click is handed to
        // the handler before any view is touched.
        this.owner.loader.banner.handler.post(new ClickRunnable(this));
    }

    public void onPlayed() {
    }

    public void onVideoData(String url, String raw) {
    }

    public void onReset() {
    }

    public void onStart() {
    }

    public void mute(boolean muted) {
    }

    public void onClose() {
    }

    public void setOrientation(int orientation) {
    }
}
