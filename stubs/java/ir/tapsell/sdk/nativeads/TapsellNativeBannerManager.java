// Stand-in for the Tapsell ad SDK: native ads. getAd answers with the id of a local test ad; bindAd
// writes that ad into the template's views tagged "title", "description" and "cta" (TextViews)
// and "icon" (an ImageView, given a coloured square).
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
        TapsellNativeBanner banner = new TapsellNativeBanner();
        banner.adId = adId;
        banner.title = "Test ad";
        banner.description = "A local test ad for zone " + zoneId;
        banner.callToActionText = "Open";
        return banner;
    }

    public static void bindAd(Context context, TapsellNativeBannerViewManager manager, String zoneId, String adId) {
        TapsellNativeBanner banner = getNativeBannerObject(context, zoneId, adId);
        View template = manager.template;
        setText(template.findViewWithTag("title"), banner.title);
        setText(template.findViewWithTag("description"), banner.description);
        setText(template.findViewWithTag("cta"), banner.callToActionText);
        View icon = template.findViewWithTag("icon");
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(new ColorDrawable(Color.rgb(0, 121, 107)));
        }
        template.setVisibility(View.VISIBLE);
    }

    public static void click(Context context, String zoneId, String adId) {
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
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
