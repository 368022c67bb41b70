package ads.video;

public class ProgressTimer implements Runnable {
    public final int duration;
    public final ads.video.VideoAdController controller;

    public ProgressTimer(ads.video.VideoAdController controller, int duration) {
        super();
        this.controller = controller;
        this.duration = duration;
    }

    public void run() {
        while(this.controller.videoView.isPlaying()) {
            try {
                controller.setPosition(controller, (float)this.controller.videoView.getCurrentPosition());
                controller.getHandler(this.controller).post(new ads.video.TimerTick(this));
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                ;
            }
        }

    }
}
