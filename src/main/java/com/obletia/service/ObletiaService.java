/*
 * Bound service that relays Messenger messages from clients to a ServiceHandler running on its own
 * looper thread. onCreate wraps a ForwardHandler, created on the main thread, in a Messenger, then
 * starts the worker and waits until its handler exists; each incoming message is copied and posted
 * to that handler. onDestroy sends the worker message code 2 and quits its looper safely. Start
 * commands are ignored, and hasPermissions checks a fixed list of network and location
 * permissions.
 */
package com.obletia.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import obletia.events.ServiceHandler;
import app.util.MessageUtil;

@SuppressWarnings("all")
public class ObletiaService extends Service {

    public final class ForwardHandler extends Handler {

        /**
         * Messages arriving while the worker has no handler, before startup or after its loop
         * ends, are dropped.
         */
        @Override
        public final void handleMessage(Message message) {
            ObletiaService.LooperThread thread = ObletiaService.this.looperThread;
            if (thread.handler != null) {
                // A copy is sent because the looper recycles the original once handleMessage
                // returns, and a message still in use cannot be sent again.
                Message newMsg = MessageUtil.copyMessage(message);
                thread.handler.sendMessage(newMsg);
            }
        }
    }

    public final class LooperThread extends Thread {

        public ServiceHandler handler;

        /**
         * Polls every 100 ms until run has created the handler; the TERMINATED check ends the wait
         * if run fails before that.
         */
        public final void startAndWait() {
            start();
            try {
                while (handler == null && getState() != State.TERMINATED) {
                    Thread.sleep(100); // wait a bit for the handler to be set.
                }
            }
            catch (Exception e) {
                lib.log.Logger.error("Exception: %s", e.getMessage());
            }
        }

        @Override
        public final void run() {
            try {
                // prepare must come before the handler, which binds to the current thread's
                // looper.
                Looper.prepare();
                handler = new ServiceHandler(ObletiaService.this);
                Looper.loop();
            }
            catch (Exception e) {
                lib.log.Logger.error("Exception: %s", e.getMessage());
            }
            // Cleared once the loop exits, so forwarding stops.
            handler = null;
        }
    }

    public Messenger messenger;
    public LooperThread looperThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Null before onCreate, in which case no binder is given out.
        if (messenger != null) {
            lib.log.Logger.info("onBind %s", intent);
            return messenger.getBinder();
        }
        return null;
    }

    @Override
    public void onCreate() {
        lib.log.Logger.info("Service creating");
        messenger = new Messenger(new ForwardHandler());
        looperThread = new LooperThread();
        looperThread.startAndWait();
    }

    @Override
    public void onDestroy() {
        if (looperThread != null) {
            lib.log.Logger.info("Service destroyed");
            if (looperThread.handler != null) {
                // An interrupt alone does not end Looper.loop: the worker gets a stop message,
                // then its looper quits once the messages already due are handled.
                Message quitMsg = MessageUtil.createMessage(2);
                looperThread.handler.sendMessage(quitMsg);
                looperThread.handler.getLooper().quitSafely();
            }
            looperThread.interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lib.log.Logger.info("onStartCommand ignored");
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        lib.log.Logger.info("onUnbind %s", intent);
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    /**
     * Returns false below Gingerbread, at the first denied permission, or on any exception; true
     * only when all five are granted.
     */
    public static boolean hasPermissions(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                String[] permissions = getRequiredPermissions();
                for (int i = 0; i < permissions.length; i++) {
                    if (context.checkCallingOrSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                        return false;
                    }
                }
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            lib.log.Logger.error("Exception: %s", e.getMessage());
            return false;
        }
    }

    public static String[] getRequiredPermissions() {
        return new String[] {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }
}
