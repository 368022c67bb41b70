package ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import app.ads.facebook.FacebookManager;
import app.network.WebServices;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.NativeManager;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.TapsellPlusNativeBanner;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;

/**
 * Tapsell plus controller class
 */
public class TapsellPlusController {

    /**
     * Shared by both getInstance overloads. Whichever overload runs first builds it, and later
     * calls return it unchanged and ignore their argument.
     */
    public static TapsellPlusController instance;

    /**
     * Return the instance of TapsellPlusController (singleton)
     *
     * @param context activity
     * @return tapsell controller object
     */
    public static TapsellPlusController getInstance(Activity context) {
        // The first caller's context decides how the controller starts. A later call with a
        // different Activity or Application does not start it again.
        if (instance == null) {
            TapsellLogger.logDebug(false, "TapsellPlusController", "make instance");
            instance = new TapsellPlusController(context);
        }
        return instance;
    }

    /**
     * Return the instance of TapsellPlusController (singleton)
     *
     * @param application application
     * @return tapsell controller object
     */
    public static TapsellPlusController getInstance(Application application) {
        if (instance == null) {
            TapsellLogger.logDebug(false, "TapsellPlusController", "make instance");
            instance = new TapsellPlusController(application);
        }
        return instance;
    }

    /**
     * Installs the crash handler first, then initializes preferences and session, because the app
     * id read next comes from the session. Initialization runs here only when a non-empty app id
     * is already stored. Otherwise initialize must be called explicitly.
     */
    public TapsellPlusController(Application application) {
        setUncaughtHandler(application);
        PreferencesManager.getInstance().init(application.getApplicationContext());
        SdkSession.getInstance().init(application.getApplicationContext());
        String appId = SdkSession.getInstance().getAppId();
        if (appId != null && !appId.isEmpty()) {
            initialize(application, appId);
        }
    }

    /**
     * Same steps as the Application constructor. The crash handler is bound to the activity's
     * Application.
     */
    public TapsellPlusController(Activity activity) {
        setUncaughtHandler(activity.getApplication());
        PreferencesManager.getInstance().init(activity.getApplicationContext());
        SdkSession.getInstance().init(activity.getApplicationContext());
        String appId = SdkSession.getInstance().getAppId();
        if (appId != null && !appId.isEmpty()) {
            initialize(activity, appId);
        }
    }

    /**
     * Wraps the default handler that exists at call time. A crash whose trace mentions the package
     * is reported first. The report's own failure is caught so it can never stop delegation. Each
     * call adds another wrapper around the current default.
     */
    public static void setUncaughtHandler(final Application application) {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = (thread, throwable) -> {
            String exceptionString = Log.getStackTraceString(throwable);
            boolean isFromTapsell = isTapsellStack(exceptionString);
            if (isFromTapsell) {
                try {
                    WebServices.sendCrashReport(application, throwable);
                } catch (Throwable t) {
                    TapsellLogger.logError(String.valueOf(t.getMessage()));
                }
            }
            // Puts the previous handler back before delegating, so the process ends the way it
            // would without this wrapper. With no previous handler, nothing runs after the report.
            if (defaultHandler != null) {
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                defaultHandler.uncaughtException(thread, throwable);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Plain substring match on the whole trace text. Any frame, message or cause containing the
     * package name counts.
     */
    public static boolean isTapsellStack(String exceptionString) {
        return exceptionString.contains("ir.tapsell.plus");
    }

    /**
     * Adds a test device through FacebookManager
     *
     * @param testDeviceHash the test device hash passed to FacebookManager
     */
    public static void addFacebookTestDevice(String testDeviceHash) {
        FacebookManager.addTestDevice(testDeviceHash);
    }

    /**
     * Turns TapsellLogger's debug logging on or off
     *
     * @param context     it could be application or activity
     * @param isDebugMode whether debug logging is on
     */
    public static void setDebugMode(Context context, boolean isDebugMode) {
        TapsellLogger.enabled = isDebugMode;
    }

    /**
     * Forwards the level unchanged; its range is whatever TapsellLogger accepts.
     */
    public static void setLogLevel(int logLevel) {
        TapsellLogger.setLogLevel(logLevel);
    }

    /**
     * Initialize the Tapsell service.
     *
     * @param activity activity responsible to initialize tapsell
     * @param key      tapsel id key
     */
    public void initialize(Activity activity, String key) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "initialize");
        // The key is stored in the session before the network initializer starts, so later
        // waterfall fetches read this key. The getInstance result is not kept.
        SdkSession.getInstance().setAppId(key);
        AdNetworkInitializer.getInstance(activity, key);
    }

    /**
     * Initialize the Tapsell service.
     *
     * @param application application responsible to initialize tapsell
     * @param key         tapsel id key
     */
    public void initialize(Application application, String key) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "initialize");
        SdkSession.getInstance().setAppId(key);
        AdNetworkInitializer.getInstance(application, key);
    }

    /**
     * Request to show native banner ad
     *
     * @param activity  activity responsible to show native banner ad
     * @param zoneId    the string representation of zone id
     * @param callback native ad fetch callback
     */
    public void requestNativeBanner(Activity activity, String zoneId, AdRequestCallback callback) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "request nativeBanner");
        PendingRequest request = new PendingRequest();
        request.callback = callback;
        request.adId = zoneId;
        request.adType = AdTypeEnum.NATIVE_BANNER;
        // The waterfall request is built now but handed to GdprManager.checkConsent as a callback.
        // It runs only if and when that callback is invoked.
        GdprManager.checkConsent(activity, () -> WaterfallManager.getInstance().request(activity, request));
    }

    /**
     * Get clickable native banner ad view
     *
     * @param activity activity responsible to show native banner ad
     * @param zoneId   native banner zone id
     * @return clickable native banner ad view
     */
    public TapsellPlusNativeBanner getNativeBanner(Activity activity, String zoneId) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "get native banner");
        ShowRequest request = new ShowRequest();
        // Only the zone id is used to look up a native banner. There is no holder or listener, so
        // no show events are reported through this path.
        request.adHolder = null;
        request.listener = null;
        request.zoneId = zoneId;
        return ShowManager.getInstance().getNativeBanner(activity, request);
    }

    /**
     * Request for interstitial ad
     *
     * @param activity  activity responsible to show interstitial ad
     * @param zoneId    the string representation of zone id
     * @param callback interstitial ad fetch callback
     */
    public void requestInterstitial(Activity activity, String zoneId,
                                    final AdRequestCallback callback) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "request interstitial");
        PendingRequest request = new PendingRequest();
        request.callback = callback;
        request.adId = zoneId;
        request.adType = AdTypeEnum.INTERSTITIAL;
        GdprManager.checkConsent(activity, () -> WaterfallManager.getInstance().request(activity, request));
    }

    /**
     * Request for rewarded video ad
     *
     * @param activity  activity responsible to show video ad
     * @param zoneId    the string representation of zone id
     * @param callback video ad fetch callback
     */
    public void requestRewardedVideo(Activity activity, String zoneId,
                                     final AdRequestCallback callback) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "requestRewardedVideo");
        PendingRequest request = new PendingRequest();
        request.callback = callback;
        request.adId = zoneId;
        request.adType = AdTypeEnum.REWARDED_VIDEO;
        GdprManager.checkConsent(activity, () -> WaterfallManager.getInstance().request(activity, request));
    }

    /**
     * Fetch standard banner ad
     *
     * @param activity   activity responsible to fetch banner ad
     * @param adContainer view group responsible for banner ad view container
     * @param zoneId     the string representation of zone id
     * @param bannerSize banner ad size
     * @param callback  callback for fetch banner ad
     */
    public void showBannerAd(Activity activity, final ViewGroup adContainer, String zoneId,
                             final TapsellPlusBannerType bannerSize,
                             final AdRequestCallback callback) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "show banner ad");
        // Both checks report through the callback and return before any request is made, so
        // callback must be non-null. The container must be non-null and empty, because the banner
        // view is added into it later.
        if (adContainer == null) {
            callback.error("adContainer should not be null");
            return;
        }
        if (adContainer.getChildCount() > 0) {
            callback.error("adContainer should not have child");
            return;
        }
        // Unlike the other ad types, a banner request carries its container and size to the
        // network adapters.
        PendingRequest request = new PendingRequest();
        request.callback = callback;
        request.adId = zoneId;
        request.adType = AdTypeEnum.STANDARD_BANNER;
        request.container = adContainer;
        request.bannerType = bannerSize;
        GdprManager.checkConsent(activity, () -> WaterfallManager.getInstance().request(activity, request));
    }

    /**
     * Request for native ad view
     *
     * @param activity   activity responsible to show native ad
     * @param adContainer view group responsible for ad view container
     * @param layoutId   native ad view layout
     * @return ad holder
     */
    public AdHolder createAdHolder(Activity activity, final ViewGroup adContainer, int layoutId) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "create ad holder");
        // This path has no callback to report to, so a null container throws instead.
        if (adContainer == null) {
            throw new RuntimeException("adContainer should not be null");
        }
        NativeManager nativeManager = new NativeManager.Builder()
                .setParentView(adContainer)
                .setContentViewTemplate(layoutId)
                .inflateTemplate(activity);
        return new AdHolder(nativeManager);
    }

    /**
     * Request for show ad
     *
     * @param activity       activity responsible to show ad
     * @param adHolder       view group responsible for ad view container
     * @param showOtherOnErr not used
     * @param zoneId         the string representation of zone id
     * @param adId           ad identifier string
     * @param showListener   callback for shown ad errors
     */
    public void showAd(Activity activity, AdHolder adHolder, boolean showOtherOnErr,
                       String zoneId, String adId, AdShowListener showListener) {
        TapsellLogger.logDebug(false, "TapsellPlusController", "show ad");
        ShowRequest request = new ShowRequest();
        request.adHolder = adHolder;
        request.listener = showListener;
        request.zoneId = zoneId;
        request.adId = adId;
        // A non-empty adId shows that specific cached ad. Null or empty falls back to showing
        // whatever is ready for the zone. showOtherOnErr is never read.
        if (adId != null && !adId.isEmpty()) {
            ShowManager.getInstance().showWithAdId(activity, request, adId);
        } else {
            ShowManager.getInstance().show(activity, request);
        }
    }

    /**
     * Native banner ad click event
     *
     * @param activity activity responsible to call native banner ad click
     * @param zoneId   the string representation of zone id
     * @param adId     the string representation of ad id
     */
    public void clickNativeBanner(Activity activity, String zoneId, String adId) {
        // Logged before the null checks, so a missing value shows as "null" here. Both ids must be
        // non-null, or the click is dropped with an error log.
        TapsellLogger.logDebug(false, "TapsellPlusController", "nativeBannerAdClicked " + zoneId + " " + adId);
        if (adId == null) {
            TapsellLogger.logError("TapsellPlusController", "adId is null");
            return;
        }
        if (zoneId == null) {
            TapsellLogger.logError("TapsellPlusController", "zoneId is null");
            return;
        }
        TapsellNativeBannerManager.click(activity, zoneId, adId);
    }

}
