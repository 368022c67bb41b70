/*
 * Wraps the Tapsell native banner view manager. Builder inflates the template into a parent once,
 * and showNativeAd later binds a loaded banner into that same view manager through the request's
 * ad holder. The holder must therefore carry a NativeManager from inflateTemplate before a native
 * ad is shown.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ads.core.ShowRequest;

import ir.tapsell.sdk.nativeads.TapsellNativeBanner;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerViewManager;

/**
 * The native ad template inflated into its parent, and the binding of a loaded native ad into it.
 */
public class NativeManager {
    /**
     * Set by Builder.inflateTemplate; showNativeAd reads it back through
     * request.adHolder.nativeManager.
     */
    public TapsellNativeBannerViewManager viewManager;

    /**
     * Binds at once, so the template's views hold the ad when showAd returns. A click on the
     * template goes to the network.
     */
    public static void showNativeAd(Context context, ShowRequest request, String zoneId, TapsellNativeBanner banner) {
        TapsellNativeBannerViewManager viewManager = request.adHolder.nativeManager.viewManager;
        TapsellNativeBannerManager.bindAd(context, viewManager, zoneId, banner.adId);
        // Replaces any earlier click listener on the template, so after a second ad is bound,
        // clicks report the newest ad id.
        viewManager.template.setOnClickListener(v -> TapsellNativeBannerManager.click(context, zoneId, banner.adId));
        if (request.listener != null) {
            request.listener.onOpened();
        }
    }

    public static class Builder {
        public TapsellNativeBannerManager.Builder builder = new TapsellNativeBannerManager.Builder();

        public Builder setParentView(ViewGroup parentView) {
            builder.setParentView(parentView);
            return this;
        }

        public Builder setContentViewTemplate(int contentViewTemplate) {
            // The same layout serves both content and app-install ads, so one template covers
            // either kind.
            builder.setContentViewTemplate(contentViewTemplate).setAppInstallationViewTemplate(contentViewTemplate);
            return this;
        }

        public NativeManager inflateTemplate(Activity activity) {
            NativeManager nativeManager = new NativeManager();
            nativeManager.viewManager = builder.inflateTemplate(activity);
            return nativeManager;
        }
    }
}
