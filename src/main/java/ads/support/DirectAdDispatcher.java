/*
 * Passes ad events from any thread to the direct communication service that TapsellInjector
 * provides, through one shared dispatcher. Listener and reward subscriptions reach the service at
 * once on the caller's thread. The notify methods and removeZoneListener are posted to a
 * main-looper Handler, so the service gets them on the main thread in the order they were posted.
 * When the service asks for caching, an available ad is cached through AdCacheHelper, and an
 * expiring or finished ad is removed, before the service is told. Every call does nothing while
 * the service is null.
 */
package ads.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.support.logging.ErrorReporter;
import ads.support.logging.Logger;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellInjector;
import ir.tapsell.sdk.TapsellRewardListener;

import java.util.concurrent.Semaphore;

public final class DirectAdDispatcher {

    /**
     * direct communication service that receives the dispatched ad events
     */
    public final DirectAdCommunication directService;
    /**
     * saves the current instance of ads dispatcher
     */
    public static DirectAdDispatcher instance = null;
    /**
     * used to keep multithread program always with a waiting state, when wanting dispatcher instance
     */
    public static final Semaphore lock = new Semaphore(1);
    public final Handler handler;



    /**
     * getting dispatcher instance,
     * creates it on first use
     *
     * @return the relevant ad dispatcher
     */
    public static DirectAdDispatcher getInstance() {
        // Same double-checked creation as in AdCache: the inner check under the semaphore makes
        // sure only one dispatcher is built.
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable e) {
                ErrorReporter.report(e);
            }
            if (instance == null) {
                instance = new DirectAdDispatcher();
            }
            lock.release();
        }
        return instance;
    }

    /**
     * Constructor for creating dispatcher object.
     */
    public DirectAdDispatcher() {
        // Bound to the main looper, so every posted notification runs on the UI thread whatever
        // thread called the method.
        handler = new Handler(Looper.getMainLooper());
        // The result may be null, which is why every method checks directService before using it.
        directService = new TapsellInjector().getDirectCommunicationService();
    }

    // Send Requests to Dispatcher

    public void subscribeShowListener(String zoneId, TapsellAdShowListener adShowListener){
        if (directService != null){
            directService.subscribeDirectAdShowCallbacks(zoneId, adShowListener);
        }
    }

    public void subscribeRequestListener(String zoneId, TapsellAdRequestListener adRequestListener){
        if (directService != null){
            directService.subscribeDirectAdRequestCallbacks(zoneId, adRequestListener);
        }
    }

    public void setRewardListener(TapsellRewardListener rewardListener){
        if (directService != null){
            directService.setDirectAdRewardCallback(rewardListener);
        }
    }

    /**
     * Handle events of  {@link TapsellAdRequestListener} with the running dispatcher.
     */

    public void notifyDirectAdAvailable(final String zoneId, final TapsellAd tapsellAd) {
        // Caching comes before onDirectAdAvailable, so the ad is already cached when the service
        // hears about it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    if (directService.needsDirectAdCaching())
                        AdCacheHelper.cacheAd(tapsellAd);
                    directService.onDirectAdAvailable(zoneId, tapsellAd);
                }
            }
        });
    }

    public void notifyNoAdAvailable(final String zoneId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    directService.onDirectNoAdAvailable(zoneId);
                }
            }
        });
    }

    /**
     * Error codes and messages are not tied to a zone, and they reach the service unchanged.
     */
    public void notifyDirectError(final String errorCode, final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    directService.onDirectError(errorCode, errorMessage);
                }
            }
        });
    }



    public void notifyDirectAdExpiring(final String zoneId, final TapsellAd tapsellAd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    if (directService.needsDirectAdCaching())
                        AdCacheHelper.removeAd(tapsellAd);

                    // tapsellAd must be non-null: its zone id is read inside the posted task, so a
                    // null ad fails on the main thread, not in the caller.
                    directService.onDirectAdExpiring(tapsellAd.getZoneId(), tapsellAd);
                }
            }
        });
    }



    public void notifyAdShowFinished(final Context context, final TapsellAd ad, final boolean isSuccessful) {
        // The log line is written at once on the caller's thread, before the posted task runs.
        Logger.debug("notifyOnAdShowFinished");

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    // The ad is removed from the cache before the finish callback, so the service
                    // never sees a finished ad still cached.
                    if (directService.needsDirectAdCaching())
                        AdCacheHelper.removeAd(ad);

                    directService.onDirectAdShowFinished(ad.getZoneId(), ad, isSuccessful);
                }
            }
        });
    }

    public void notifyDirectAdClosed(Context context, final TapsellAd tapsellAd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    // Closed and opened events are keyed by the ad's id, not its zone id.
                    directService.onDirectAdClosed(tapsellAd.getId(), tapsellAd);
                }
            }
        });
    }

    public void notifyDirectAdOpened(final TapsellAd tapsellAd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    directService.onDirectAdOpened(tapsellAd.getId(), tapsellAd);
                }
            }
        });
    }

    public void removeZoneListener(final String zoneId) {
        // Because this is posted too, the listener is removed only after every notification posted
        // before it has run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directService != null) {
                    directService.removeZoneListenerAfterDirectAdShowingWasCalled(zoneId);
                }
            }
        });
    }
}
