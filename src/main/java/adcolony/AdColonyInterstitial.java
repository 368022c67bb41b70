/*
 * Loads and shows interstitial ads per zone, turning the callbacks of an h_2 object into
 * AdColonyRequestListener answers and AdEventListener events. request configures a_2 with the app
 * id from SdkSession and the zone. It then registers a fresh callback object that answers the
 * request on its first fill and afterwards refills the same wrapper in place. Open and close
 * events are reported with the zone id that request captured.
 */
package adcolony;

import android.app.Activity;

import d.b.a.a_2;
import d.b.a.c_2;
import d.b.a.g_2;
import d.b.a.h_2;
import d.b.a.l_2;

import ads.core.SdkSession;
import ads.core.TapsellLogger;

import app.core.callback.AdEventListener;

public class AdColonyInterstitial {

    public AdEventListener listener;

    public AdColonyInterstitial(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds its own callback object with its own loaded wrapper, so separate requests
     * do not share fill state.
     */
    public void request(Activity activity, final String zoneId, final AdColonyRequestListener requestListener) {
        TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "requestInterstitialAd");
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
                TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "onInterstitialAdRequestNotFilled");
                // After a first fill, a later call here is only logged, since the request was
                // already answered.
                if (loaded == null)
                    requestListener.onAdFailed("RequestNotFilled");
            }

            @Override
            public void c(g_2 ad) {
                super.c(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "onInterstitialAdClicked");
            }

            @Override
            public void d(g_2 ad) {
                super.d(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "onInterstitialAdClosed");
                listener.onAdClosed(zoneId);
            }

            @Override
            public void e(g_2 ad) {
                super.e(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "onInterstitialAdExpiring");
                // The wrapper is not ready until the zone's new request below fills it again.
                loaded.ready = false;
                // Passing this callback again sends the new fill to h below, which then reuses
                // loaded.
                a_2.a(ad.h(), this);
            }

            @Override
            public void g(g_2 ad) {
                super.g(ad);
                TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "onInterstitialAdOpened");
                listener.onAdOpened(zoneId);
            }

            @Override
            public void h(g_2 ad) {
                TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "onInterstitialAdRequestFilled");
                // Refilling in place matters because AdColonyImp caches this same object: setting
                // ready here makes shouldRequest false again for the zone.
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

    public void show(AdColonyAd ad) {
        TapsellLogger.logDebugWithTag(false, "AdColonyInterstitial", "show");
        // A null ad or inner ad, or one for which k() is true, is reported as not loaded instead
        // of shown.
        if (ad != null && ad.ad != null && !ad.ad.k()) {
            ad.ad.l();
        } else {
            TapsellLogger.logErrorWithTag("AdColonyInterstitial", "The ad wasn't loaded yet.");
            listener.onAdError(ad == null ? null : ad.zoneId, "The ad wasn't loaded yet.");
        }
    }

}
