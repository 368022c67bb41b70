package ads.video;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderWaiter implements ServiceConnection {
    public boolean bound = false;

    public final LinkedBlockingQueue<IBinder> binder;

    public ServiceBinderWaiter() {
        this.binder = new LinkedBlockingQueue<IBinder>(1);
    }

    public IBinder waitForBinder() throws InterruptedException {
        if (this.bound) {
            throw new IllegalStateException();
        } else {
            this.bound = true;
            return this.binder.take();
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binder.put(service);
        } catch (InterruptedException e) {
            ;
        }

    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
