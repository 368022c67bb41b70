package ads.video;

import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import com.raykaad.Banner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ImageLoadCallback implements FileLoadCallback {
    public final BannerShowTask task;

    public ImageLoadCallback(BannerShowTask task) {
        super();
        this.task = task;
    }

    public void onLoadFailed() {
        Api.log("Fail");
        task.loader.banner.container.setVisibility(View.GONE);
        task.loader.banner.webView.setVisibility(View.GONE);
        if (Banner.getListener() != null) {
            Banner.getListener().onReady();
        }

    }

    public void onLoaded(File file) {
        try {
            // The buffer is sized from the file length cast to int, so the whole file is held in
            // memory at once.
            byte[] bytes = new byte[(int)file.length()];

            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                bis.read(bytes, 0, bytes.length);
            } catch (Exception e) {
                // A read error takes the same hide-and-onReady path as a failed download.
                onLoadFailed();
                return;
            }

            String content = Base64.encodeToString(bytes, Base64.DEFAULT);
            task.loader.banner.webView.setBackgroundColor(Color.TRANSPARENT);
            // The image is inlined as a base64 data URI, so the WebView needs no further fetch to
            // display it. Its onclick calls Android.click(1,1), which JsBridge.click forwards to
            // BannerClickBridge.
            task.loader.banner.webView.loadData("<style>*{margin: 0px; padding: 0px; text-align: center; background-color: transparent;}</style><img onclick='Android.click(1,1)' height='100%' src='data:image/gif;base64," + content + "'></img>", "text/html", "UTF-8");
            if (Banner.getListener() != null) {
                Banner.getListener().onPlayed();
                Banner.getListener().onStart();
            }

            // The views become visible only after the content is loaded and the listener is told,
            // so an empty WebView is never shown.
            task.loader.banner.container.setVisibility(View.VISIBLE);
            task.loader.banner.webView.setVisibility(View.VISIBLE);
            Api.trackView(task.loader.context, Banner.getType(task.loader.banner), this.task.loader.banner.adData.getString("id"), this.task.loader.banner.adData.getString("key"), Banner.getPage(this.task.loader.banner));
        } catch (Exception e) {
            ;
        }

    }
}
