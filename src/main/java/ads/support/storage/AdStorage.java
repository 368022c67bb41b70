/*
 * Wraps two private preference files, one for plain strings and one for saved ads, behind a lazily
 * made singleton. Ads are serialized with the SDK's custom Gson. saveAd and removeAd build the
 * same key, so a save followed by a remove leaves nothing, and getAds reads every entry back. The
 * single-thread executor lets callers move storage work off their own thread, one task at a time.
 */
package ads.support.storage;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps strings and saved ads in the app's preferences. Ads are stored as JSON, one entry each,
 * under "ad-" and their suggestion id.
 */
public class AdStorage {
    /**
     * Set by getInstance; AdCacheHelper reads it directly and does nothing while it is null.
     */
    public static AdStorage instance;
    /**
     * A single thread, so queued tasks run in the order they were submitted.
     */
    public static final ExecutorService background = Executors.newSingleThreadExecutor();

    public final SharedPreferences strings;
    public final SharedPreferences ads;

    public AdStorage(Context context) {
        strings = context.getSharedPreferences("ads_support_strings", Context.MODE_PRIVATE);
        ads = context.getSharedPreferences("ads_support_ads", Context.MODE_PRIVATE);
    }

    public static synchronized AdStorage getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so an activity passed in is not held.
            instance = new AdStorage(context.getApplicationContext());
        }
        return instance;
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }

    public String getString(String key, String defaultValue) {
        return strings.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        strings.edit().putString(key, value).apply();
    }

    public void saveAd(TapsellAd ad) {
        // apply writes to disk asynchronously, but a later getAds in the same process already sees
        // the entry in memory.
        ads.edit().putString(key(ad), GsonHelper.getCustomGson().toJson(ad)).apply();
    }

    public void removeAd(TapsellAd ad) {
        ads.edit().remove(key(ad)).apply();
    }

    /**
     * Every value in the ads file is parsed as an ad, so the file must hold only saveAd entries;
     * the order follows the map, not save time.
     */
    public TapsellAd[] getAds() {
        List<TapsellAd> saved = new ArrayList<>();
        for (Map.Entry<String, ?> entry : ads.getAll().entrySet()) {
            saved.add(GsonHelper.getCustomGson().fromJson((String) entry.getValue(), TapsellAd.class));
        }
        return saved.toArray(new TapsellAd[0]);
    }

    public static String key(TapsellAd ad) {
        // For suggestion id 42 the key is ad-42; two ads with the same suggestion id share one
        // entry, and the later save wins.
        return "ad-" + ad.getAd().getSuggestionId();
    }
}
