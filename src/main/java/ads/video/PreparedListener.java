/*
 * Starts playback on the shared AdManager controller once the MediaPlayer is prepared.
 */
package ads.video;

import android.media.MediaPlayer;

public class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoActivityBinder binder;

    public PreparedListener(VideoActivityBinder binder) {
        this.binder = binder;
    }

    public void onPrepared(MediaPlayer mp) {
        // Plays AdManager.videoController rather than using mp, so the controller must be set
        // before preparation finishes.
        AdManager.videoController.play();
    }
}
