/*
 * Runnable that hides the owner controller's video view by setting it to GONE, so it takes no
 * layout space.
 */
package ads.video;

import android.view.View;

public class HideVideoTask implements Runnable {
    public final VideoEventBridge owner;

    public HideVideoTask(VideoEventBridge owner) {
        super();
        this.owner = owner;
    }

    public void run() {
        this.owner.controller.videoView.setVisibility(View.GONE);
    }
}
