/*
 * Requests a Tapsell native ad, turns the response into a TapsellNativeBanner and hands it to the
 * load listener inside a TapsellAdHolder. Later, showAd passes that banner to NativeManager for
 * display. On the load path, onResponse calls createNativeBanner, which calls buildNativeBanner,
 * which looks up the banner object by ad id. On the show path, a missing holder is reported
 * through deliverError, which notifies a request's listener only once.
 */
package ir.tapsell.plus.imp.tapsell;

import android.content.Context;

import ads.core.ShowRequest;
import ads.core.TapsellLogger;
import app.ads.tapsell.AdLoadListener;
import app.ads.tapsell.TapsellAdHolder;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.NativeManager;
import ir.tapsell.sdk.AdRequestCallback;
import ir.tapsell.sdk.models.SdkPlatformEnum;
import ir.tapsell.sdk.nativeads.TapsellNativeBanner;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;

public class TapsellNativeAdapter {

    /**
     * A static bridge to the instance method; the anonymous callback in requestAd calls it with
     * TapsellNativeAdapter.this.
     */
    public static TapsellNativeBanner createNativeBanner(
            TapsellNativeAdapter adapter, Context ctx, String[] response, String zoneId) {
        return adapter.buildNativeBanner(ctx, response, zoneId);
    }

    public void requestAd(final Context context, final String zoneId, final AdLoadListener adCallback) {
        TapsellLogger.logDebugWithTag(false, "TapsellNative", "request");

        TapsellNativeBannerManager.getAd(context, zoneId, SdkPlatformEnum.TAPSELL_PLUS, new AdRequestCallback() {

            @Override
            public void onFailed(String errorMessage) {
                TapsellLogger.logErrorWithTag("TapsellNative","onFailed "+errorMessage);
                // The failure message is passed through unchanged.
                adCallback.onFailed(errorMessage);
            }

            @Override
            public void onResponse(String[] response) {
                TapsellLogger.logDebugWithTag(false, "TapsellNative", "onResponse");
                adCallback.onLoaded(new TapsellAdHolder(createNativeBanner(TapsellNativeAdapter.this, context, response, zoneId)));
            }
        });
    }

    public void showAd(Context ctx, ShowRequest showRequest, TapsellAdHolder adHolder, String zoneId) {
        TapsellLogger.logDebugWithTag(false, "TapsellNative", "show");

        // If the request's own holder or the loaded ad's holder is missing, the error goes to the
        // request listener and nothing is shown.
        if (showRequest.adHolder == null || adHolder == null) {
            deliverError(showRequest, "Ad holder is null");
            return;
        }

        // The banner shown comes from the loaded adHolder argument, not from showRequest.adHolder,
        // which is only checked for null.
        NativeManager.showNativeAd(ctx, showRequest, zoneId, adHolder.nativeBanner);
    }

    public final TapsellNativeBanner buildNativeBanner(Context context, String[] response, String zoneId) {
        TapsellLogger.logDebugWithTag(false, "TapsellNative", "getAdObject");
        // Only the first response element is used, as the ad id, so response must hold at least
        // one element.
        String adId = response[0];
        return TapsellNativeBannerManager.getNativeBannerObject(context, zoneId, adId);
    }

    public final void deliverError(ShowRequest request, String error) {
        TapsellLogger.logDebugWithTag(false, "TapsellNative", "deliver error " + error);
        AdShowListener listener = request.listener;
        if (listener != null) {
            listener.onError(error);
            // Clearing the listener makes any later deliverError on the same request only log; a
            // request whose listener is already null is also only logged.
            request.listener = null;
        }
    }
}
