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
            if (this.loader.controller.getAdData(this.loader.controller).has("rc")) {
                this.loader.controller.webView.clearCache(true);
            }

            this.loader.controller.webView.getSettings().setJavaScriptEnabled(true);
            this.loader.controller.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.loader.controller.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            this.loader.controller.webView.setWebChromeClient(new WebChromeClient());
            JsBridge bridge = new JsBridge(this.loader.controller.getActivity(this.loader.controller), this.loader.controller.getCallbacks(this.loader.controller), this.loader.controller.getType(this.loader.controller));
            this.loader.controller.webView.addJavascriptInterface(bridge, "Android");
            this.loader.controller.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.loader.controller.webView.getSettings().setAppCacheMaxSize(20971520L);
            this.loader.controller.webView.getSettings().setAppCachePath(this.loader.controller.getActivity(this.loader.controller).getCacheDir().getAbsolutePath());
            this.loader.controller.webView.getSettings().setAppCacheEnabled(true);
            if (!this.loader.controller.getAdData(this.loader.controller).getString("url").endsWith(".php") && !this.loader.controller.getAdData(this.loader.controller).getString("url").endsWith(".html")) {
                this.loader.controller.videoView.setVideoURI(Uri.parse(this.loader.controller.getAdData(this.loader.controller).getString("url")));
            }

            this.loader.controller.webView.loadUrl(this.loader.controller.getPageUrl(this.loader.controller));
            this.loader.controller.webView.setBackgroundColor(Color.TRANSPARENT);
            if (this.loader.controller.getViewHost(this.loader.controller) != null) {
                this.loader.controller.getViewHost(this.loader.controller).attachLayout(this.loader.controller.getContainer(this.loader.controller));
            }
        } catch (Exception e) {
            this.loader.controller.getCallbacks(this.loader.controller).onReady();
        }

    }
}
