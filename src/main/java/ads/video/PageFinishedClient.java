/*
 * WebViewClient that calls onPlayed on the controller's callbacks once a page finishes loading,
 * reaching the controller through the task's loader.
 */
package ads.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageFinishedClient extends WebViewClient {
    public final WebViewSetupTask task;

    public PageFinishedClient(WebViewSetupTask task) {
        super();
        this.task = task;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        VideoAdController.getCallbacks(task.loader.controller).onPlayed();
    }
}
