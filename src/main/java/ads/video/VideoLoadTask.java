package ads.video;

import org.json.JSONObject;

public class VideoLoadTask implements Runnable {
    public final VideoAdController controller;

    public VideoLoadTask(VideoAdController controller) {
        super();
        this.controller = controller;
    }

    public void run() {
        try {
            // Reset is posted rather than called, so it runs on the handler's thread ahead of the
            // setup task posted later.
            VideoAdController.getHandler(controller).post(() -> VideoAdController.getCallbacks(controller).onReset());
            JSONObject response = new JSONObject(Api.fetch(VideoAdController.getActivity(controller), VideoAdController.getType(controller), VideoAdController.getPage(controller)));
            VideoAdController.setAdData(controller, (JSONObject) Api.selectAd(VideoAdController.getActivity(controller), response.getJSONArray("ad")).get(0));
            VideoAdController.getHandler(controller).post(new WebViewSetupTask(this));
        } catch (Exception e) {
            VideoAdController.getHandler(controller).post(() -> VideoAdController.getCallbacks(controller).onReady());
        }

    }
}
