/*
 * Guards the saving and dropping of direct ads: null ads and ads with no inner ad are ignored.
 */
package ads.support;

import ads.support.storage.AdStorage;

import ir.tapsell.sdk.TapsellAd;

/**
 * Caches and drops direct ads in the ad storage. It has no context of its own, so it works only
 * once the storage has been opened (AdStorage.getInstance); before that the calls do nothing.
 */
public class AdCacheHelper {
    public static void cacheAd(TapsellAd ad) {
        // getAd() must be non-null because the storage key is built from its suggestion id.
        if (AdStorage.instance != null && ad != null && ad.getAd() != null) {
            AdStorage.instance.saveAd(ad);
        }
    }

    public static void removeAd(TapsellAd ad) {
        if (AdStorage.instance != null && ad != null && ad.getAd() != null) {
            AdStorage.instance.removeAd(ad);
        }
    }
}
