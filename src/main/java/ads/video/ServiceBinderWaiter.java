package ads.video;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderWaiter implements ServiceConnection {
    public boolean consumed = false;

    public final LinkedBlockingQueue<IBinder> binders;

    public ServiceBinderWaiter() {
        this.binders = new LinkedBlockingQueue<IBinder>(1);
    }

    public IBinder waitForBinder() throws InterruptedException {
        // Only one wait is allowed per instance. A second call throws IllegalStateException, even
        // while the first is still blocked.
        if (this.consumed) {
            throw new IllegalStateException();
        } else {
            this.consumed = true;
            return this.binders.take();
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // With a capacity of one, put blocks while an earlier binder is still waiting to be
            // taken.
            this.binders.put(service);
        } catch (InterruptedException e) {
            ;
        }

    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
