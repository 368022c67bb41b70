/*
 * Static facade: each method gets the controller singleton for the activity and delegates to it,
 * so callers never hold the controller themselves. The two show overloads fill the controller's
 * wider signature with fixed values, false for the flag and null for the arguments they do not
 * use.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.view.ViewGroup;

import ads.core.TapsellPlusController;

/**
 * The mediation entry points the screens call. Each takes the controller first, which starts the
 * preferences, the session and the crash handler, and hands on to its method of the same job.
 */
public class TapsellPlus {

    public static void initialize(Activity activity, String key) {
        TapsellPlusController.getInstance(activity).initialize(activity, key);
    }

    public static void requestRewardedVideo(Activity activity, String zoneId, AdRequestCallback callback) {
        TapsellPlusController.getInstance(activity).requestRewardedVideo(activity, zoneId, callback);
    }

    public static void requestNativeBanner(Activity activity, String zoneId, AdRequestCallback callback) {
        TapsellPlusController.getInstance(activity).requestNativeBanner(activity, zoneId, callback);
    }

    public static void showAd(Activity activity, String zoneId, AdShowListener listener) {
        // Full-screen show: no ad holder and no extra argument, only a listener for open, close,
        // reward and error events.
        TapsellPlusController.getInstance(activity).showAd(activity, null, false, zoneId, null, listener);
    }

    public static void showAd(Activity activity, AdHolder adHolder, String zoneId) {
        // Native show: the holder from createAdHolder supplies the views, and no listener is
        // passed, so show events are not reported to the caller.
        TapsellPlusController.getInstance(activity).showAd(activity, adHolder, false, zoneId, null, null);
    }

    public static void showBannerAd(Activity activity, ViewGroup adContainer, String zoneId,
                                    TapsellPlusBannerType bannerType, AdRequestCallback callback) {
        TapsellPlusController.getInstance(activity).showBannerAd(activity, adContainer, zoneId, bannerType, callback);
    }

    public static AdHolder createAdHolder(Activity activity, ViewGroup adContainer, int layoutId) {
        return TapsellPlusController.getInstance(activity).createAdHolder(activity, adContainer, layoutId);
    }
}
