package ads.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.raykaad.VideoActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdController {
    public Activity activity;
    public RelativeLayout container;
    /**
     * Set once the page's video data has been reported through onVideoData; cleared by onReset.
     */
    public boolean dataReady;
    public Handler handler;
    public String page;
    /**
     * True once the ad page has finished loading (onPlayed) and cleared by onReset. While it is
     * true, both open methods skip load.
     */
    public boolean ready;
    public VideoCallbacks callbacks;
    public JSONObject adData;
    public ResultListener resultListener;
    public VideoStateListener stateListener;
    public VideoViewHost viewHost;
    /**
     * Last playback position in milliseconds, written by ProgressTimer. When it is above zero,
     * play resumes from here.
     */
    public float position;
    public String type;
    public WebView webView;
    public VideoView videoView;

    public VideoAdController() {
        this.position = 0.0F;
        this.ready = false;
        // A Handler built without a looper binds to the thread that constructs the controller, so
        // every posted task runs there.
        this.handler = new Handler();
        this.type = "video";
        this.callbacks = new VideoEventBridge(this);
    }

    public static float setPosition(VideoAdController controller, float position) {
        return controller.position = position;
    }

    public static VideoStateListener getStateListener(VideoAdController controller) {
        return controller.stateListener;
    }

    public static JSONObject setAdData(VideoAdController controller, JSONObject adData) {
        return controller.adData = adData;
    }

    public static VideoViewHost getViewHost(VideoAdController controller) {
        return controller.viewHost;
    }

    public static JSONObject getAdData(VideoAdController controller) {
        return controller.adData;
    }

    public static Activity getActivity(VideoAdController controller) {
        return controller.activity;
    }

    public static String getType(VideoAdController controller) {
        return controller.type;
    }

    public static String getPage(VideoAdController controller) {
        return controller.page;
    }

    public static VideoCallbacks getCallbacks(VideoAdController controller) {
        return controller.callbacks;
    }

    public static Handler getHandler(VideoAdController controller) {
        return controller.handler;
    }

    public static String getPageUrl(VideoAdController controller) throws JSONException {
       return controller.buildPageUrl();
    }

    public static RelativeLayout getContainer(VideoAdController controller){
        return controller.container;
    }

    public static float getPosition(VideoAdController controller) {
        return controller.position;
    }

    public void openInline(Activity activity, String page) {
        // With the host cleared, host-directed events are dropped until setViewHost is called.
        this.viewHost = null;
        this.page = page;
        this.activity = activity;
        if (!this.ready) {
            this.load();
        }

    }

    public void setViewHost(VideoViewHost viewHost) {
        this.viewHost = viewHost;
        // If the views already exist, the host receives them now. Otherwise WebViewSetupTask
        // attaches them after a successful load.
        if (this.container != null) {
            viewHost.attachLayout(this.container);
        }

    }

    public boolean isReady() {
        return this.ready;
    }

    public void play() {
        AudioManager audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
        // Tells the page whether music volume is zero. For example, a volume of 0 produces
        // sound(false);.
        Api.evaluate("sound(" + (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? "false" : "true") + ");", this.webView);
        // A stored position means the video is resuming, so it seeks there instead of reporting a
        // fresh start.
        if (this.position > 0.0F) {
            this.videoView.seekTo((int)this.position);
        } else {
            this.callbacks.onStart();
        }

        this.videoView.start();
        int duration = this.videoView.getDuration();
        (new Thread(new ProgressTimer(this, duration))).start();
    }

    public void openActivity(Activity activity, String page) {
        this.viewHost = null;
        this.page = page;
        this.activity = activity;
        Intent intent = new Intent(activity, VideoActivity.class);
        // The activity is launched with no host set; viewHost stays null until setViewHost is
        // called.
        activity.startActivityForResult(intent, 1234);
        if (!this.ready) {
            this.load();
        }

    }

    public final void load() {
        // createViews reads activity, so an open method must have set it first. The views must
        // also exist before WebViewSetupTask configures them.
        this.createViews();
        (new Thread(new VideoLoadTask(this))).start();
    }

    // Derives the HTML page for the ad by replacing the URL's extension with ".html".
    public final String buildPageUrl() throws JSONException {
        String[] parts = null;
        if (this.adData.getString("url").endsWith(".html")) {
            return this.adData.getString("url");
        } else {
            // The split is on literal dots, and the last part is dropped before Api.join is called
            // with "." and ".html" is appended. For "v/a.mp4" the parts are ["v/a","mp4"] and only
            // ["v/a"] is kept.
            parts = this.adData.getString("url").split("\\.");
            Api.log(Api.join(".", Arrays.copyOf(parts, parts.length - 1)) + ".html");
            return Api.join(".", Arrays.copyOf(parts, parts.length - 1)) + ".html";
        }
    }

    public final void createViews() {
        // Every load builds fresh views bound to the current activity; nothing from the previous
        // ad is reused.
        this.webView = null;
        this.container = null;
        this.videoView = null;
        this.webView = new WebView(this.activity);
        this.videoView = new VideoView(this.activity);
        this.container = new RelativeLayout(this.activity);
        this.container.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The video is added first and the WebView second, so the page draws on top. The
        // transparent background set later lets the video show through.
        this.container.addView(this.videoView, params);
        this.container.addView(this.webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The completion listener is attached to each new VideoView, so every load gets one.
        this.videoView.setOnCompletionListener(new VideoCompletionListener(this));
    }
}
