package ir.tapsell.plus;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The mediation entry points the screens call.
 */
public class TapsellPlus {

    public static void initialize(Activity activity, String key) {
    }

    public static void requestRewardedVideo(Activity activity, String zoneId, AdRequestCallback callback) {
    }

    public static void requestNativeBanner(Activity activity, String zoneId, AdRequestCallback callback) {
    }

    public static void showAd(Activity activity, String zoneId, AdShowListener listener) {
    }

    public static void showAd(Activity activity, AdHolder adHolder, String zoneId) {
    }

    public static void showBannerAd(Activity activity, ViewGroup adContainer, String zoneId,
                                    TapsellPlusBannerType bannerType, AdRequestCallback callback) {
    }

    public static AdHolder createAdHolder(Activity activity, ViewGroup adContainer, int layoutId) {
        return new AdHolder(new NativeManager.Builder()
                .setParentView(adContainer)
                .setContentViewTemplate(layoutId)
                .inflateTemplate(activity));
    }
}
