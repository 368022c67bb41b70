/*
 * Loads and shows rewarded video ads per zone the way the interstitial handler does, and also
 * forwards rewards. Each request first installs the reward handler through a_2.a, then configures
 * a_2 with the SdkSession app id and the zone. It registers a callback object that answers the
 * request on its first fill and later refills the same wrapper. Unlike the interstitial handler,
 * open and close events carry ad.h() as the zone id, and rewards carry reward.a(). AdColonyImp
 * matches these values against the zone ids given to showAd.
 */
package adcolony;

import android.app.Activity;

import d.b.a.a_2;
import d.b.a.c_2;
import d.b.a.g_2;
import d.b.a.h_2;
import d.b.a.j_2;
import d.b.a.l_2;

import ads.core.SdkSession;
import ads.core.TapsellLogger;

import app.core.callback.AdEventListener;

public class AdColonyRewardedVideo {

    public AdEventListener listener;

    public AdColonyRewardedVideo(AdEventListener listener) {
        this.listener = listener;
    }

    public void request(final Activity activity, final String zoneId, final AdColonyRequestListener requestListener) {

        TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "request");

        // Installed again on every request, before the options are built; each reward goes through
        // handleReward.
        a_2.a(reward -> handleReward(reward));

        c_2 adColonyAppOptions = new c_2();
        if (SdkSession.getInstance().androidIdSet) {
            adColonyAppOptions.b("0");
            adColonyAppOptions.a(true);
        }
        a_2.a(activity, adColonyAppOptions, SdkSession.getInstance().adNetworksInfo.adColonyId, new String[]{zoneId});
        a_2.a(zoneId, new h_2() {
            // The wrapper this request answered with; the re-request after an expiry refills it
            // instead of answering the request again.
            AdColonyAd loaded;

            @Override
            public void a(l_2 zone) {
                super.a(zone);
                TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewardedVideoAdRequestNotFilled");
                // Only an outcome before the first fill answers requestListener; a later call
                // after a fill is only logged.
                if (loaded == null)
                    requestListener.onAdFailed("onRewardedVideoAdRequestNotFilled");
            }

            @Override
            public void c(g_2 ad) {
                super.c(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewardedVideoAdClicked");
            }

            @Override
            public void d(g_2 ad) {
                super.d(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewardedVideoAdClosed");
                // ad.h() is passed as the zone id, so the close reaches a show listener only when
                // it equals the zone key used in showAd; g below does the same for opens.
                listener.onAdClosed(ad.h());
            }

            @Override
            public void e(g_2 ad) {
                super.e(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewardedVideoAdExpiring");
                // The wrapper is not ready until the zone's new request below fills it again.
                loaded.ready = false;
                // Passing this callback again sends the new fill to h below, which updates loaded
                // instead of creating a second wrapper.
                a_2.a(ad.h(), this);
            }

            @Override
            public void g(g_2 ad) {
                super.g(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewardedVideoAdOpened");
                listener.onAdOpened(ad.h());
            }

            @Override
            public void h(g_2 ad) {
                TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewardedVideoAdRequestFilled");
                // The in-place update makes the wrapper cached in AdColonyImp ready again; for
                // example, after an expiry shouldRequest is true until this runs, then false.
                if (loaded != null) {
                    loaded.ad = ad;
                    loaded.ready = true;
                } else {
                    loaded = new AdColonyAd(ad, zoneId);
                    requestListener.onAdLoaded(loaded);
                }
            }

        });
    }

    private void handleReward(j_2 reward) {
        TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "onRewarded");
        // Rewards are forwarded only when reward.b() is true. onAdRewarded carries them to
        // AdColonyImp, which fires onRewarded.
        if (reward.b()) {
            // reward.a() is used as the zone key, so dispatchRewarded finds a listener only if it
            // matches the zone given to showAd.
            listener.onAdRewarded(reward.a());
        }
    }

    public void show(AdColonyAd ad) {
        TapsellLogger.logDebugWithTag(false, "AdColonyRewardedVideo", "show");
        // Same readiness and null checks as for interstitials.
        if (ad != null && ad.ad != null && !ad.ad.k()) {
            ad.ad.l();
        } else {
            listener.onAdError(ad == null ? null : ad.zoneId, "The ad wasn't loaded yet.");
            TapsellLogger.logErrorWithTag("AdColonyRewardedVideo", "The ad wasn't loaded yet.");
        }
    }
}
