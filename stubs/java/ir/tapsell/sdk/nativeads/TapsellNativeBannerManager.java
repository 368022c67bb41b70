// Stand-in for the Tapsell ad SDK: native ads. getAd answers with the id of a local test ad; bindAd
// writes that ad into the template: the first empty TextView gets the title, the last one the
// description.
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.tapsell.sdk.AdRequestCallback;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.models.SdkPlatformEnum;
import standin.AdScreen;

public class TapsellNativeBannerManager {

    public static void getAd(Context context, String zoneId, AdRequestCallback callback) {
        getAd(context, zoneId, SdkPlatformEnum.TAPSELL_PLUS, callback);
    }

    public static void getAd(Context context, String zoneId, SdkPlatformEnum platform, final AdRequestCallback callback) {
        AdScreen.post(() -> {
            if (Tapsell.noFill) {
                callback.onFailed("No ad available");
            } else {
                callback.onResponse(new String[]{Tapsell.newAdId()});
            }
        });
    }

    public static TapsellNativeBanner getNativeBannerObject(Context context, String zoneId, String adId) {
        // Builds fixed test text with no icon or image URLs, where the real manager returns the
        // served ad's content.
        TapsellNativeBanner banner = new TapsellNativeBanner();
        banner.adId = adId;
        banner.title = "Test ad";
        banner.description = "A local test ad for zone " + zoneId;
        banner.callToActionText = "Open";
        return banner;
    }

    public static void bindAd(Context context, TapsellNativeBannerViewManager manager, String zoneId, String adId) {
        TapsellNativeBanner banner = getNativeBannerObject(context, zoneId, adId);
        List<TextView> texts = new ArrayList<>();
        collect(manager.template, texts);
        if (!texts.isEmpty()) {
            texts.get(0).setText(banner.title);
            texts.get(texts.size() - 1).setText(banner.description);
        }
        manager.template.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing here, where the real SDK acts on the user's click on the ad.
     */
    public static void click(Context context, String zoneId, String adId) {
    }

    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() == 0) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Inflates the content template into the parent at once. */
    public static class Builder {
        private ViewGroup parent;
        private int contentTemplate;

        public Builder setParentView(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder setContentViewTemplate(int layout) {
            this.contentTemplate = layout;
            return this;
        }

        /**
         * The app-install template is dropped here, so every ad inflates the content template.
         */
        public Builder setAppInstallationViewTemplate(int layout) {
            return this;
        }

        public TapsellNativeBannerViewManager inflateTemplate(Context context) {
            View template = LayoutInflater.from(context).inflate(contentTemplate, parent, false);
            parent.addView(template);
            return new TapsellNativeBannerViewManager(parent, template);
        }
    }
}
