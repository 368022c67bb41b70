/*
 * Hosts the full-screen ad held in AdManager.videoController. onCreate gives the controller a
 * binder to this activity, and close, also reached through Back, stops playback and detaches the
 * ad container.
 */
package com.raykaad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ads.video.AdManager;
import ads.video.SystemUiListener;
import ads.video.VideoActivityBinder;
import ads.video.VideoAdController;

// Shows the full-screen web or video ad of AdManager.videoController.
public class VideoActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a controller there is nothing to show, so the activity closes at once.
        if (AdManager.videoController == null) {
            finish();
            return;
        }
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(5894);
        decor.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, decor));
        AdManager.videoController.setViewHost(new VideoActivityBinder(this));
    }

    public void onBackPressed() {
        close();
    }

    // Ends the ad; the container leaves this window so that a later show can attach it again.
    public void close() {
        finish();
        // The controller is captured before the Runnable, so cleanup acts on the one that was
        // showing.
        final VideoAdController controller = AdManager.videoController;
        runOnUiThread(new Runnable() {
            public void run() {
                // The null checks cover a controller that has no video view, or a container that
                // is not attached.
                if (controller.videoView != null) {
                    controller.videoView.stopPlayback();
                }
                if (controller.container != null && controller.container.getParent() != null) {
                    ((ViewGroup) controller.container.getParent()).removeView(controller.container);
                }
            }
        });
    }
}
