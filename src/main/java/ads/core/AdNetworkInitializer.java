/*
 * Starts the ad SDKs for an app through one shared instance. The constructor first queues the base
 * SDK start with the given key on a background thread, then starts networks from the config cached
 * in preferences, then requests a fresh network list. The reply is always saved as the next cached
 * config and its user id stored in SdkSession. It drives initialization only when no cached config
 * was loaded, so a run without a cache uses the reply and later runs use what the previous run
 * saved. Each network starts in its own pool task, so their order is not fixed.
 */
package ads.core;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;

import adcolony.AdColonyImp;
import app.applovin.AppLovinManager;
import app.ads.chartboost.ChartboostAdapter;
import app.ads.facebook.FacebookManager;
import app.ads.tapsell.TapsellImp;
import ads.core.adnetworks.admob.AdMobAdapter;
import ads.core.adnetworks.unityads.UnityAdsAdapter;
import ads.core.adnetworks.vungle.VungleAdapter;
import app.network.ApiCallback;
import app.network.WebServices;

import ir.tapsell.plus.model.AdNetworkListModel;
import ir.tapsell.plus.model.AdNetworkModel;
import ir.tapsell.plus.model.DefaultErrorModel;

import retrofit2.Call;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdNetworkInitializer {

    /**
     * A cached pool never makes a task queue behind another, so the base SDK start and all the
     * network starts can run at the same time.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    public Application application;
    /**
     * Set only by the Activity constructor; initChartBoost creates its adapter only when this is
     * non-null, so the Application constructor never creates that adapter.
     */
    public Activity activity;
    /**
     * Holds the config read from the cache. It stays null when the cache is missing or cannot be
     * parsed, and that null is what lets processAdNetworkList start networks from the server
     * reply.
     */
    public AdNetworkListModel adNetworkListModel;
    public static AdNetworkInitializer instance;

    public static AdNetworkInitializer getInstance(Application application, String tapsellKey) {
        // Only the first call builds the instance; later calls return it and ignore their
        // arguments, including a different key.
        if (instance == null) {
            instance = new AdNetworkInitializer(application, tapsellKey);
        }
        return instance;
    }

    public static AdNetworkInitializer getInstance(Activity activity, String tapsellKey) {
        // Same rule as the Application overload, so whichever overload runs first decides whether
        // an Activity is kept.
        if (instance == null) {
            instance = new AdNetworkInitializer(activity, tapsellKey);
        }
        return instance;
    }

    public AdNetworkInitializer(Application application, String tapsellKey) {
        this.application = application;
        // loadCachedConfig runs on this thread before fetchAdNetworks, so adNetworkListModel
        // already holds any cached config before the request is sent and before its reply is
        // checked.
        executor.execute(() -> initTapsellAsync(tapsellKey));
        loadCachedConfig();
        fetchAdNetworks(tapsellKey);
    }

    public AdNetworkInitializer(Activity activity, String tapsellKey) {
        this.application = activity.getApplication();
        this.activity = activity;
        executor.execute(() -> initTapsellInBackground(tapsellKey));
        loadCachedConfig();
        fetchAdNetworks(tapsellKey);
    }

    private void initTapsellInBackground(String tapsellKey){
        initTapsell(tapsellKey);
    }

    /**
     * Reads the JSON that saveAdNetworkConfig stored. Gson returns null for a missing or empty
     * value, and a parse failure is swallowed without assigning, so in either case no network is
     * started here.
     */
    public final void loadCachedConfig() {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "load from cache");
        String adNetworkModelText = PreferencesManager.getInstance()
                .getString("PREF_AD_NETWORK_CONFIG");
        try {
            adNetworkListModel = new Gson().fromJson(adNetworkModelText, AdNetworkListModel.class);
        } catch (Exception e) {
            //do nothing
        }
        if (adNetworkListModel != null) {
            initAdNetworks(adNetworkListModel);
        }
    }

    /**
     * An error body or a failed request is ignored and not retried, so the session then relies
     * only on the cached config, if there is one.
     */
    public final void fetchAdNetworks(String tapsellKey) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "get ad networks");
        WebServices.fetchAdNetworkList(tapsellKey, new ApiCallback<AdNetworkListModel, DefaultErrorModel>() {
            @Override
            public void onSuccess(Call<AdNetworkListModel> call,
                                  AdNetworkListModel responseModel) {
                onAdNetworkListLoaded(AdNetworkInitializer.this, responseModel);
            }

            @Override
            public void onErrorBody(Call<AdNetworkListModel> call,
                                DefaultErrorModel errorModel) {
                //no op
            }

            @Override
            public void onRequestError(Call<AdNetworkListModel> call, Throwable t) {
                //no op
            }
        });
    }

    /**
     * Static bridge from the anonymous callback back into the instance; it adds no logic of its
     * own.
     */
    public static void onAdNetworkListLoaded(AdNetworkInitializer adNetworkInitializer,
                                             AdNetworkListModel responseModel) {
        adNetworkInitializer.processAdNetworkList(responseModel);
    }

    /**
     * The reply is saved and its user id stored even when networks were already started from the
     * cache; in that case the fresh list only takes effect on the next start.
     */
    public final void processAdNetworkList(AdNetworkListModel responseModel) {
        if (responseModel.isDebugMode()) {
            TapsellPlusController.setLogLevel(Log.DEBUG);
        }
        saveAdNetworkConfig(responseModel);
        SdkSession.getInstance().setUserId(responseModel.getUserId());
        // Non-null only when the cached config loaded, which keeps every network from being
        // started a second time; the field is never replaced by the reply.
        if (adNetworkListModel == null) {
            initAdNetworks(responseModel);
        }
    }

    /**
     * A serialization error is swallowed before putString runs, so a failed save leaves the
     * previous cached config in place.
     */
    public final void saveAdNetworkConfig(AdNetworkListModel responseModel) {
        try {
            String config = new Gson().toJson(responseModel);
            PreferencesManager.getInstance().putString("PREF_AD_NETWORK_CONFIG", config);
        } catch (Exception e) {
            //no op
        }
    }

    /**
     * Each listed network becomes its own pool task, and each lambda captures that iteration's
     * final model. A list naming the same network twice runs its init twice.
     */
    public final void initAdNetworks(AdNetworkListModel responseModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "on ad network response");

        for (final AdNetworkModel adNetworkModel : responseModel.getAdNets()) {
            switch (adNetworkModel.getAdNetwork()) {
                case UNITY_ADS:
                    executor.execute(() -> initUnityAsync(adNetworkModel));
                    break;
                case AD_MOB:
                    executor.execute(() -> initAdMobAsync(adNetworkModel));
                    break;
                case CHART_BOOST:
                    executor.execute(() -> initChartBoostAsync(adNetworkModel));
                    break;
                case AD_COLONY:
                    executor.execute(() -> initAdColonyAsync(adNetworkModel));
                    break;
                case FACEBOOK:
                    executor.execute(() -> initFacebookAsync(adNetworkModel));
                    break;
                case APPLOVIN:
                    executor.execute(() -> initApplovinAsync(adNetworkModel));
                    break;
                case VUNGLE:
                    executor.execute(() -> initVungleAsync(adNetworkModel));
                    break;
                // UNKNOWN is only logged as an error, and the loop goes on with the next entry.
                case UNKNOWN:
                    TapsellLogger.logErrorWithTag("InitAdNetworks", "UNKNOWN AD Network");
            }
        }
    }

    /**
     * These wrappers are what the pool tasks call; each forwards to the matching init method,
     * which then runs on a pool thread, not the caller's.
     */
    private void initTapsellAsync(String tapsellKey){
        initTapsell(tapsellKey);
    }

    private void initUnityAsync(AdNetworkModel adNetworkModel) {
        initUnity(adNetworkModel);
    }

    private void initAdMobAsync(AdNetworkModel adNetworkModel) {
        initAdMob(adNetworkModel);
    }

    private void initChartBoostAsync(AdNetworkModel adNetworkModel) {
        initChartBoost(adNetworkModel);
    }

    private void initAdColonyAsync(AdNetworkModel adNetworkModel) {
        initAdColony(adNetworkModel);
    }

    private void initFacebookAsync(AdNetworkModel adNetworkModel) {
        initFacebook(adNetworkModel);
    }

    private void initApplovinAsync(AdNetworkModel adNetworkModel) {
        initApplovin(adNetworkModel);
    }

    private void initVungleAsync(AdNetworkModel adNetworkModel) {
        initVungle(adNetworkModel);
    }

    /**
     * The key is written into SdkSession before the instance is obtained.
     */
    public final void initTapsell(String tapsellKey) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init tapsell");
        SdkSession.getInstance().adNetworksInfo.tapsellId = tapsellKey;
        TapsellImp.getInstance(application);
    }

    /**
     * Every network init follows the same order: log, copy the id from the model's params into
     * SdkSession.adNetworksInfo, then initialize or obtain the adapter.
     */
    public final void initUnity(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init unity");
        SdkSession.getInstance().adNetworksInfo.unityAdId = adNetworkModel.getParams().getId();
        UnityAdsAdapter.initialize(application);
    }

    public final void initAdMob(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init adMob");
        SdkSession.getInstance().adNetworksInfo.adMobId = adNetworkModel.getParams().getId();
        AdMobAdapter.initialize(application);
    }

    public final void initChartBoost(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init chartBoost");
        SdkSession.getInstance().adNetworksInfo.chartBoostId = adNetworkModel.getParams().getId();
        SdkSession.getInstance().adNetworksInfo.chartBoostSig = adNetworkModel.getParams().getSignature();
        // The id and signature are stored even without an Activity; only the adapter creation is
        // skipped.
        if (activity != null) {
            ChartboostAdapter.getInstance(activity);
        }
    }

    public final void initAdColony(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init adColony");
        SdkSession.getInstance().adNetworksInfo.adColonyId = adNetworkModel.getParams().getId();
        AdColonyImp.getInstance();
    }

    public final void initFacebook(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init facebook");
        SdkSession.getInstance().adNetworksInfo.facebookId = adNetworkModel.getParams().getId();
        FacebookManager.getInstance(application);
    }

    public final void initApplovin(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init applovin");
        SdkSession.getInstance().adNetworksInfo.appLovinId = adNetworkModel.getParams().getId();
        AppLovinManager.getInstance(this.application.getApplicationContext());
    }

    public final void initVungle(AdNetworkModel adNetworkModel) {
        TapsellLogger.logDebugWithTag(false, "InitAdNetworks", "init vungle");
        SdkSession.getInstance().adNetworksInfo.vungleId = adNetworkModel.getParams().getId();
        VungleAdapter.initialize(this.application);
    }
}
