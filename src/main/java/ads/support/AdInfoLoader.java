/*
 * Reads the device's advertising id and its limit-ad-tracking flag by binding to the Google Play
 * services identifier service and making raw Binder calls to it. fetchAdInfo binds with a
 * ServiceBinderWaiter, then blocks until onServiceConnected puts the binder into the waiter's
 * one-slot queue. It wraps that binder in AdIdServiceProxy for two transactions and always unbinds
 * at the end. Android delivers connection callbacks on the main thread, so blocking the main
 * thread here would wait forever; that is why the main-thread check comes first.
 */
package ads.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import ads.support.logging.Logger;

import ir.tapsell.sdk.models.requestModels.userExtraInfo.AdInfo;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdInfoLoader {
    /**
     * Should be called from a background thread.
     */
    public static AdInfo fetchAdInfo(Context context) throws PackageManager.NameNotFoundException, RemoteException, IOException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        PackageManager pm = context.getPackageManager();
        // The result is not used: the call is there to throw NameNotFoundException when the Play
        // Store package is not installed.
        pm.getPackageInfo("com.android.vending", 0);
        ServiceBinderWaiter waiter = new ServiceBinderWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // If bindService returns false, nothing is bound and the method falls through to the
        // IOException below.
        if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
            try {
                AdIdServiceProxy adIdServiceProxy = new AdIdServiceProxy(waiter.awaitBinder());
                return new AdInfo(adIdServiceProxy.getAdvertisingId(), adIdServiceProxy.isLimitAdTrackingEnabled(true));
            } finally {
                // Unbinding in finally frees the connection even when a transaction throws.
                context.unbindService(waiter);
            }
        }
        throw new IOException("Google Play connection failed");
    }

    public static final class AdIdServiceProxy implements IInterface {
        public IBinder remote;

        public AdIdServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String advertisingId;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 returns the id as a string; readException rethrows any remote
                // failure before the string is read.
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled(boolean limitAdTracking) throws RemoteException {
            boolean enabled = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean argument is sent as the int 1 or 0; fetchAdInfo always passes true.
                data.writeInt(limitAdTracking ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                int value = reply.readInt();
                // Any nonzero reply counts as enabled, so for example 1 or 2 both give true.
                if (value != 0) {
                    enabled = true;
                }
            } finally {
                reply.recycle();
                data.recycle();
            }
            return enabled;
        }
    }

    public static final class ServiceBinderWaiter implements ServiceConnection {
        /**
         * With capacity one, the queue hands a single binder from the callback thread to the
         * thread blocked in awaitBinder.
         */
        public final LinkedBlockingQueue<IBinder> binders;
        public boolean consumed;

        public ServiceBinderWaiter() {
            this.binders = new LinkedBlockingQueue<>(1);
            this.consumed = false;
        }

        /**
         * Single use: a second call throws IllegalStateException. take() waits with no timeout
         * until a binder has been queued.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (this.consumed) {
                throw new IllegalStateException();
            }
            this.consumed = true;
            return this.binders.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binders.put(service);
            } catch (InterruptedException e) {
                Logger.error(e.getMessage());
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
