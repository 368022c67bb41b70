package ads.video;

import android.view.View;

public class HideVideoTask implements Runnable {
    public final ads.video.VideoEventBridge owner;

    public HideVideoTask(ads.video.VideoEventBridge owner) {
        super();
        this.owner = owner;
    }

    public void run() {
        this.owner.controller.videoView.setVisibility(View.GONE);
    }
}
