// Stand-in for the Tapsell ad SDK: a banner view. It requests its ad when made and shows a labelled
// placeholder once filled.
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.widget.FrameLayout;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.models.SdkPlatformEnum;
import standin.AdScreen;

public class TapsellBannerView extends FrameLayout {
    private TapsellBannerViewEventListener listener;

    public TapsellBannerView(Context context, TapsellBannerType type, String zoneId, SdkPlatformEnum platform) {
        super(context);
        // Ignores zone id and platform, where the real view requests its ad for that zone.
        AdScreen.post(() -> {
            if (Tapsell.noFill) {
                if (listener != null) listener.onNoAdAvailable();
                return;
            }
            addView(AdScreen.label(context, "Tapsell test banner " + type.name().substring(7)));
            if (listener != null) listener.onRequestFilled();
        });
    }

    public void setEventListener(TapsellBannerViewEventListener listener) {
        this.listener = listener;
    }
}
