package ads.video;

import android.annotation.SuppressLint;
import android.view.View;

import com.raykaad.Banner;

import org.json.JSONException;

public class BannerShowTask implements Runnable {
    public final BannerLoadTask loader;

    public BannerShowTask(BannerLoadTask loader) {
        super();
        this.loader = loader;
    }

    @SuppressLint("AddJavascriptInterface")
    public void run() {
        try {
            ImageDownloadTask downloadTask = new ImageDownloadTask(this.loader.context, new ImageLoadCallback(this));
            downloadTask.execute(new String[]{this.loader.banner.adData.getString("image")});
            BannerClickListener clickListener = new BannerClickListener(this);
            // JavaScript must be on for the image's onclick handler to reach the bridge.
            this.loader.banner.webView.getSettings().setJavaScriptEnabled(true);
            JsBridge bridge = new JsBridge(this.loader.context, new BannerClickBridge(this, clickListener), "");
            // The name "Android" matches the Android.click call in the HTML that ImageLoadCallback
            // writes.
            this.loader.banner.webView.addJavascriptInterface(bridge, "Android");
            this.loader.banner.actionButton.setOnClickListener(clickListener);
        } catch (JSONException e) {
            this.loader.banner.container.setVisibility(View.GONE);
            this.loader.banner.webView.setVisibility(View.GONE);
            if (Banner.getListener() != null) {
                Banner.getListener().onReady();
            }
        }

    }
}
