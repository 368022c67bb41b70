/*
 * Exposes methods to JavaScript running in a WebView through @JavascriptInterface and forwards
 * each call unchanged to the VideoCallbacks held in callbacks.
 */
package ads.video;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsBridge {
    public VideoCallbacks callbacks;

    public JsBridge(Context context, VideoCallbacks callbacks, String type) {
        super();
        this.callbacks = callbacks;
    }

    /**
     * Page script calls this on a click, and both strings pass straight to onTrackClick.
     */
    @JavascriptInterface
    public void click(String url, String raw) {
        this.callbacks.onTrackClick(url, raw);
    }

    @JavascriptInterface
    public void mute(boolean muted) {
        this.callbacks.mute(muted);
    }

    @JavascriptInterface
    public void onBackPressedResult(String result) {
        this.callbacks.onBackPressed(result);
    }

    /**
     * The orientation integer is passed as given, and the callbacks implementation decides what it
     * means.
     */
    @JavascriptInterface
    public void setOrientation(int orientation) {
        this.callbacks.setOrientation(orientation);
    }

    @JavascriptInterface
    public void videoViewPass(String url, String raw) {
        this.callbacks.onVideoData(url, raw);
    }
}
