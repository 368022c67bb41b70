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
            controller.getHandler(controller).post(() -> controller.getCallbacks(controller).onReset());
            JSONObject response = new JSONObject(Api.fetch(controller.getActivity(controller), controller.getType(controller), controller.getPage(controller)));
            controller.setAdData(controller, (JSONObject) Api.selectAd(controller.getActivity(controller), response.getJSONArray("ad")).get(0));
            controller.getHandler(controller).post(new WebViewSetupTask(this));
        } catch (Exception e) {
            controller.getHandler(controller).post(() -> controller.getCallbacks(controller).onReady());
        }

    }
}
