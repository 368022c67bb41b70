/*
 * Runnable that calls the page script timer with the stored position and the duration in the
 * controller's web view, so position 5000 and duration 30000 produce timer(5000,30000);.
 */
package ads.video;

public class TimerTick implements Runnable {
    public final ProgressTimer timer;

    public TimerTick(ProgressTimer timer) {
        super();
        this.timer = timer;
    }

    public void run() {
        Api.evaluate("timer(" + VideoAdController.getPosition(timer.controller) + "," + timer.duration + ");", this.timer.controller.webView);
    }
}
