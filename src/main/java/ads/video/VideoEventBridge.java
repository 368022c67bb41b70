package ads.video;

import org.json.JSONArray;

public class VideoEventBridge implements VideoCallbacks {
    public final VideoAdController controller;

    public VideoEventBridge(VideoAdController controller) {
        this.controller = controller;
    }

    public void onReady() {
        if (VideoAdController.getStateListener(this.controller) != null) {
            VideoAdController.getStateListener(this.controller).onReady();
        }

        if (VideoAdController.getViewHost(this.controller) != null) {
            VideoAdController.getViewHost(this.controller).onBackPressed("1");
        }

    }

    public void onBackPressed(String result) {
        if (result != null) {
            // "0" only hides the video, posted because bridge calls arrive on a worker thread. Any
            // other value goes to the host, where "1" closes the activity.
            if (result.equals("0")) {
                VideoAdController.getHandler(this.controller).post(new HideVideoTask(this));
            } else if (VideoAdController.getViewHost(this.controller) != null) {
                VideoAdController.getViewHost(this.controller).onBackPressed(result);
            }

        }
    }

    public void onTrackClick(String url, String raw) {
        try {
            // A non-empty raw string must parse as a JSON array; it replaces the ad's "click"
            // entry before tracking. A parse error goes to onReady.
            if (!raw.isEmpty()) {
                VideoAdController.getAdData(this.controller).put("click", new JSONArray(raw));
            }

            Api.trackClick(VideoAdController.getActivity(this.controller), VideoAdController.getAdData(this.controller), VideoAdController.getType(this.controller), VideoAdController.getPage(this.controller));
            if (VideoAdController.getStateListener(this.controller) != null) {
                VideoAdController.getStateListener(this.controller).onClick();
            }
        } catch (Exception e) {
            // A tracking failure is handled like a load failure: the listener is notified and the
            // host is closed.
            VideoAdController.getCallbacks(this.controller).onReady();
        }

    }

    public void onPlayed() {
        if (VideoAdController.getStateListener(this.controller) != null) {
            VideoAdController.getStateListener(this.controller).onPlayed();
        }

        // ready is set after the listener is notified, so a listener that checks isReady inside
        // onPlayed still sees false.
        this.controller.ready = true;
    }

    public void onVideoData(String url, String raw) {
        try {
            Api.trackVideoData(VideoAdController.getActivity(this.controller), VideoAdController.getType(this.controller), VideoAdController.getAdData(this.controller), raw, VideoAdController.getPage(this.controller));
            this.controller.dataReady = true;
        } catch (Exception e) {
            VideoAdController.getCallbacks(this.controller).onReady();
        }

    }

    public void onReset() {
        // Resetting the position to zero makes the next play report onStart instead of seeking.
        VideoAdController.setPosition(this.controller, 0.0F);
        this.controller.ready = false;
        this.controller.dataReady = false;
        if (VideoAdController.getStateListener(this.controller) != null) {
            VideoAdController.getStateListener(this.controller).onReset();
        }

    }

    public void onStart() {
        if (VideoAdController.getStateListener(this.controller) != null) {
            VideoAdController.getStateListener(this.controller).onStart();
        }

    }

    public void mute(boolean muted) {
        if (muted) {
            Api.mute(VideoAdController.getActivity(this.controller));
        } else {
            Api.unmute(VideoAdController.getActivity(this.controller));
        }

    }

    public void onClose() {
    }

    public void setOrientation(int orientation) {
        if (VideoAdController.getViewHost(this.controller) != null) {
            VideoAdController.getViewHost(this.controller).applyOrientation(orientation);
        }

    }
}
