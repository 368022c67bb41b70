/*
 * Declares the calls between this code and the SDK's direct-ad service. They cover per-zone
 * listener subscription, a reward callback, a caching switch, and the ad lifecycle events from
 * availability to close.
 */
package ads.support;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;

/**
 * The ad SDK's direct-ad service, as handed in by TapsellInjector (null when the SDK has none):
 * it keeps the listeners of each zone and receives the events DirectAdDispatcher forwards.
 */
public interface DirectAdCommunication {
    void subscribeDirectAdShowCallbacks(String zoneId, TapsellAdShowListener listener);

    void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener);

    void setDirectAdRewardCallback(TapsellRewardListener listener);

    boolean needsDirectAdCaching();

    void onDirectAdAvailable(String zoneId, TapsellAd ad);

    void onDirectNoAdAvailable(String zoneId);

    void onDirectError(String errorCode, String errorMessage);

    void onDirectAdExpiring(String zoneId, TapsellAd ad);

    void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed);

    /**
     * Closed and opened take an ad id, whereas the other events take a zone id.
     */
    void onDirectAdClosed(String adId, TapsellAd ad);

    void onDirectAdOpened(String adId, TapsellAd ad);

    void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId);
}
