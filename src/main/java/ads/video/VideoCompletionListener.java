/*
 * MediaPlayer completion listener that first hides the controller's video view and then calls the
 * page script complete() in the controller's web view.
 */
package ads.video;

import android.media.MediaPlayer;
import android.view.View;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoAdController controller;

    public VideoCompletionListener(VideoAdController controller) {
        super();
        this.controller = controller;
    }

    public void onCompletion(MediaPlayer mp) {
        this.controller.videoView.setVisibility(View.GONE);
        Api.evaluate("complete();", this.controller.webView);
    }
}
