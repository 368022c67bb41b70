/*
 * Stores ads and key–value strings for the SDK through a single shared instance that hands every
 * call on to AdStorage for the given Context. Ads are saved one by one, and ads without a
 * suggestion id are dropped. The done-and-doing records are kept as a JSON string under one fixed
 * key and turned back into an array when read. Each method does nothing, or returns null or an
 * empty array, when the context is null. Ad removal is queued in the background instead of running
 * on the caller's thread.
 */
package ads.support;

import android.content.Context;

import ads.support.logging.ErrorReporter;

import ads.support.storage.AdStorage;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.models.internalModels.ClientDoneAndDoingRecordCache;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.concurrent.Semaphore;

public class AdCache {
    public static AdCache instance = null;

    /**
     * used to keep multithread program always with a waiting state, when wanting ad cache instance
     */
    public static final Semaphore lock = new Semaphore(1);

    /**
     * getting ad cache instance, creating it on first use
     *
     * @return the shared ad cache object
     */
    public static AdCache getInstance() {

        // Double-checked creation: the outer check skips the semaphore once the instance exists,
        // and the inner check stops a second thread that was waiting on the lock from building
        // another instance.
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable e) {
                ErrorReporter.report(e);
            }
            if (instance == null) {
                instance = new AdCache();
            }
            lock.release();
        }
        return instance;
    }



    public AdCache() {

    }

    public final String getCachedString(Context context, String key) {
        if (context == null)
            return null;

        AdStorage adStorage = AdStorage.getInstance(context);

        return adStorage.getString(key, null);

    }

    public void saveAd(Context context, TapsellAd tapsellAd) {

        // A null ad, an ad without a wrapped ad, or an ad with no suggestion id is skipped without
        // any signal to the caller.
        if (context == null || tapsellAd == null || tapsellAd.getAd() == null || tapsellAd.getAd().getSuggestionId() == null) {
            return;
        }

        AdStorage adStorage = AdStorage.getInstance(context);

        adStorage.saveAd(tapsellAd);

    }


    public final void saveString(Context context, String key, String value) {
        if (context == null)
            return;

        AdStorage adStorage = AdStorage.getInstance(context);

        adStorage.putString(key, value);

    }


    public void saveAds(Context context, TapsellAd[] tapsellAds) {

        if (context == null || tapsellAds == null || tapsellAds.length == 0){
            return;
        }

        // Each element goes through saveAd, so invalid entries are skipped one by one while the
        // valid ones are still saved.
        for (TapsellAd tapsellAd : tapsellAds)
            saveAd(context,tapsellAd);

    }

    public void saveRecords(Context context, ClientDoneAndDoingRecordCache[] records){
        // A null array is passed on as a null value, not turned into JSON; a non-null array is
        // serialized with the SDK's custom Gson so loadRecords can read it back with the same
        // settings.
        saveString(context,"client-done-doing-record", records == null? null : GsonHelper.getCustomGson().toJson(records));
    }

    public ClientDoneAndDoingRecordCache[] loadRecords(Context context){
        // Reads the same key that saveRecords writes; a null context or a missing value makes this
        // return null rather than an empty array.
        String recs = getCachedString(context, "client-done-doing-record");
        if (recs == null)
            return null;
        return GsonHelper.getCustomGson().fromJson(recs, ClientDoneAndDoingRecordCache[].class);
    }

    public void removeAdAsync(final Context context, final TapsellAd savedAd) {
        if (context == null || savedAd == null || savedAd.getAd() == null) {
            return;
        }

        // The removal is handed to AdStorage.runInBackground and this method returns without
        // waiting, so the caller gets no result and sees no failure.
        AdStorage.runInBackground(new Runnable() {
            @Override
            public void run() {
                AdStorage adStorage = AdStorage.getInstance(context);

                adStorage.removeAd(savedAd);
            }
        });
    }

    public TapsellAd[] loadAds(Context context) {
        if (context == null)
            return new TapsellAd[0];
        AdStorage adStorage = AdStorage.getInstance(context);
        return adStorage.getAds();
    }

}
