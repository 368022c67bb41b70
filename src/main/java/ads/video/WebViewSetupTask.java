package ads.video;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

public class WebViewSetupTask implements Runnable {
    public final VideoLoadTask loader;

    public WebViewSetupTask(VideoLoadTask loader) {
        super();
        this.loader = loader;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void run() {
        try {
            this.loader.controller.webView.setWebViewClient(new PageFinishedClient(this));
            // An "rc" key in the ad forces the cache, including files on disk, to be cleared
            // before the page loads.
            if (VideoAdController.getAdData(this.loader.controller).has("rc")) {
                this.loader.controller.webView.clearCache(true);
            }

            this.loader.controller.webView.getSettings().setJavaScriptEnabled(true);
            this.loader.controller.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // The gesture setting exists only from API 17 on. It lets the page start media without
            // a tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.loader.controller.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            this.loader.controller.webView.setWebChromeClient(new WebChromeClient());
            JsBridge bridge = new JsBridge(VideoAdController.getActivity(this.loader.controller), VideoAdController.getCallbacks(this.loader.controller), VideoAdController.getType(this.loader.controller));
            this.loader.controller.webView.addJavascriptInterface(bridge, "Android");
            this.loader.controller.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.loader.controller.webView.getSettings().setAppCacheMaxSize(20971520L);
            this.loader.controller.webView.getSettings().setAppCachePath(VideoAdController.getActivity(this.loader.controller).getCacheDir().getAbsolutePath());
            this.loader.controller.webView.getSettings().setAppCacheEnabled(true);
            // Only URLs that end in neither .php nor .html are treated as video files. For
            // "v/a.mp4" the VideoView gets that URL, and the page comes from buildPageUrl with
            // .html in place of the extension.
            if (!VideoAdController.getAdData(this.loader.controller).getString("url").endsWith(".php") && !VideoAdController.getAdData(this.loader.controller).getString("url").endsWith(".html")) {
                this.loader.controller.videoView.setVideoURI(Uri.parse(VideoAdController.getAdData(this.loader.controller).getString("url")));
            }

            this.loader.controller.webView.loadUrl(VideoAdController.getPageUrl(this.loader.controller));
            // A transparent page background lets the VideoView underneath show through.
            this.loader.controller.webView.setBackgroundColor(Color.TRANSPARENT);
            // If no host is set yet, setViewHost attaches the container later.
            if (VideoAdController.getViewHost(this.loader.controller) != null) {
                VideoAdController.getViewHost(this.loader.controller).attachLayout(VideoAdController.getContainer(this.loader.controller));
            }
        } catch (Exception e) {
            VideoAdController.getCallbacks(this.loader.controller).onReady();
        }

    }
}
