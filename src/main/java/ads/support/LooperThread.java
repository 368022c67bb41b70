/*
 * A HandlerThread that creates its Handler on first use, bound to its own looper, and posts
 * runnables to it. The thread must be started before post is called, because getLooper returns
 * null for an unstarted thread.
 */
package ads.support;

import android.os.Handler;
import android.os.HandlerThread;

public class LooperThread extends HandlerThread {

    public Handler handler;

    // Lazily creates the handler bound to this thread's looper
    public final synchronized void ensureHandler() {
        // The method is synchronized, so two threads posting for the first time at once still
        // create only one handler.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }

    public LooperThread(String name){
        super(name);
    }


    public void post(Runnable runnable){
        ensureHandler();
        handler.post(runnable);
    }

}
