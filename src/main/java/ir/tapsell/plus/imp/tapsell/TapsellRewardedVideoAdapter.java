/*
 * Requests and shows Tapsell rewarded video ads and forwards open, close and reward events to an
 * AdEventListener, each keyed by zone id. The constructor stores that listener and registers a
 * reward callback through the static Tapsell.setRewardListener, so reward events are routed to
 * this instance from construction on. requestAd builds request options from the zone's cache
 * setting and reports load results to an AdLoadListener. showAd applies the zone's display options
 * to the ad held in the TapsellAdHolder that requestAd produced.
 */
package ir.tapsell.plus.imp.tapsell;

import android.content.Context;

import ads.core.TapsellLogger;
import app.core.callback.AdEventListener;
import app.ads.tapsell.AdLoadListener;
import app.ads.tapsell.TapsellAdHolder;

import ir.tapsell.plus.model.ZoneModel;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;
import ir.tapsell.sdk.models.SdkPlatformEnum;

public class TapsellRewardedVideoAdapter {

    /**
     * Read when each show or reward event fires, not when it is registered, so replacing it
     * redirects later events.
     */
    public AdEventListener listener;

    public TapsellRewardedVideoAdapter(AdEventListener listener) {
        this.listener = listener;

        registerRewardListener();
    }

    public void requestAd(final Context context, final String zoneId, ZoneModel zoneModel, final AdLoadListener adCallback) {
        TapsellLogger.logDebugWithTag(false, "TapsellRewardedVideo", "request");
        TapsellAdRequestOptions requestOptions;
        // With no zone model the cache option defaults to 2; otherwise the zone's own cache
        // setting is used.
        if (zoneModel == null) {
            requestOptions = new TapsellAdRequestOptions(2);
        } else {
            requestOptions = new TapsellAdRequestOptions(zoneModel.getOptions().cache);
        }
        // Marks the request as coming through the Tapsell Plus platform.
        requestOptions.setSdkPlatform(SdkPlatformEnum.TAPSELL_PLUS);
        Tapsell.requestAd(context, zoneId, requestOptions, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(TapsellAd ad) {
                TapsellLogger.logDebugWithTag(false, "TapsellRewardedVideo", "onAdAvailable");
                // The ad is wrapped so that showAd can later read it from adHolder.ad.
                adCallback.onLoaded(new TapsellAdHolder(ad));
            }

            @Override
            public void onError(String error) {
                TapsellLogger.logErrorWithTag("TapsellRewardedVideo", "onError "+error);
                adCallback.onFailed(error);
            }

            @Override
            public void onExpiring(TapsellAd ad) {
                TapsellLogger.logErrorWithTag("TapsellRewardedVideo", "onExpiring");
                // An expiring ad is reported as a load failure with the message "expire".
                adCallback.onFailed("expire");
            }

            @Override
            public void onNoAdAvailable() {
                TapsellLogger.logErrorWithTag("TapsellRewardedVideo", "onNoAdAvailable");
                // No-ad and no-network cases send fixed messages rather than an SDK-supplied one.
                adCallback.onFailed("no ad");
            }

            @Override
            public void onNoNetwork() {
                TapsellLogger.logErrorWithTag("TapsellRewardedVideo", "onNoNetwork");
                adCallback.onFailed("onNoNetwork");
            }
        });
    }

    public void showAd(Context ctx, TapsellAdHolder adHolder, ZoneModel zoneModel) {
        TapsellLogger.logDebugWithTag(false, "TapsellRewardedVideo", "show");

        // A missing zone model is replaced by a new ZoneModel, whose options then supply the four
        // display settings below.
        if (zoneModel == null) {
            zoneModel = new ZoneModel();
        }

        TapsellShowOptions showOptions = new TapsellShowOptions();
        showOptions.setImmersiveMode(zoneModel.getOptions().immersive);
        showOptions.setBackDisabled(zoneModel.getOptions().backDisabled);
        showOptions.setRotationMode(zoneModel.getOptions().rotationMode);
        showOptions.setShowDialog(zoneModel.getOptions().showDialog);
        // adHolder must carry an ad, as the holders built in requestAd's onAdAvailable do.
        adHolder.ad.show(ctx, showOptions, new TapsellAdShowListener() {
            // Opening is forwarded as onAdOpened and closing as onAdClosed, both keyed by the ad's
            // zone id.
            @Override
            public void onClosed(TapsellAd ad) {
                listener.onAdClosed(ad.getZoneId());
            }

            @Override
            public void onOpened(TapsellAd ad) {
                listener.onAdOpened(ad.getZoneId());
            }
        });
    }


    public void registerRewardListener() {
        // Every reward event, complete or not, goes through onReward, which decides whether to
        // forward it.
        Tapsell.setRewardListener((ad, completed) -> onReward(ad, completed));
    }

    /**
     * Only a completed view triggers a callback, and it is forwarded as onAdRewarded; incomplete
     * views are dropped.
     */
    private void onReward(TapsellAd ad, boolean completed) {
        if (completed) {
            listener.onAdRewarded(ad.getZoneId());
        }
    }

}
