/*
 * Runnable that forwards a click to the bridge listener's onClick, passing null as the argument.
 */
package ads.video;

public class ClickRunnable implements Runnable {
    public final BannerClickBridge bridge;

    public ClickRunnable(BannerClickBridge bridge) {
        super();
        this.bridge = bridge;
    }

    public void run() {
        this.bridge.listener.onClick(null);
    }
}
