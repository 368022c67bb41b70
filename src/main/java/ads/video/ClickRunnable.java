package ads.video;

import android.view.View;

public class ClickRunnable implements Runnable {
    public final ads.video.BannerClickBridge bridge;

    public ClickRunnable(ads.video.BannerClickBridge bridge) {
        super();
        this.bridge = bridge;
    }

    public void run() {
        this.bridge.listener.onClick((View)null);
    }
}
