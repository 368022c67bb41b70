/*
 * Posts the load start, success and done notifiers for an ad id onto the main thread's queue.
 */
package ads.video;

import android.os.Handler;
import android.os.Looper;

public class AdLoader {
    public LoadCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void startLoad(String id) {
        handler.post(new LoadStartNotifier(this, id));
    }

    public void finishLoad(String id) {
        handler.post(new LoadSuccessNotifier(this, id));
        // Posted in this order, so the success notifier runs before the done notifier on the main
        // looper.
        handler.post(new LoadDoneNotifier(this, id));
    }
}
