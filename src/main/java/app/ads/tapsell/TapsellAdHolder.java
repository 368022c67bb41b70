/*
 * Wraps one loaded Tapsell ad for the TapsellImp cache, holding either a full-screen TapsellAd or
 * a native banner. Every constructor sets ready to true, so any holder that is built counts as
 * ready.
 */
package app.ads.tapsell;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.nativeads.TapsellNativeBanner;

public class TapsellAdHolder {

    public TapsellAd ad;
    public boolean ready = false;
    public TapsellNativeBanner nativeBanner;

    public TapsellAdHolder() {
        this.ready = true;
    }

    public TapsellAdHolder(TapsellAd ad) {
        this.ad = ad;
        this.ready = true;
    }

    public TapsellAdHolder(TapsellNativeBanner nativeBanner) {
        this.nativeBanner = nativeBanner;
        this.ready = true;
    }

    /**
     * Only a native banner supplies an id. Holders built from a TapsellAd or with no arguments
     * return null, and that null is what callers then report as the ad id.
     */
    public String getAdId() {
        if (nativeBanner != null) {
            return nativeBanner.adId;
        }

        return null;
    }
}
