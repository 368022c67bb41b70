/*
 * Runnable that, while the controller's video plays, stores the current position on the controller
 * and about once a second posts a TimerTick to the controller's handler.
 */
package ads.video;

public class ProgressTimer implements Runnable {
    public final int duration;
    public final VideoAdController controller;

    public ProgressTimer(VideoAdController controller, int duration) {
        super();
        this.controller = controller;
        this.duration = duration;
    }

    public void run() {
        while(this.controller.videoView.isPlaying()) {
            try {
                VideoAdController.setPosition(controller, this.controller.videoView.getCurrentPosition());
                VideoAdController.getHandler(this.controller).post(new TimerTick(this));
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short, and the loop keeps running while
                // playback lasts.
                ;
            }
        }

    }
}
