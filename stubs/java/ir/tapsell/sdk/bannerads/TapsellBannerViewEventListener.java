// Stand-in for the Tapsell ad SDK: the events of a banner view.
package ir.tapsell.sdk.bannerads;

public interface TapsellBannerViewEventListener {
    void onError(String error);

    void onHideBannerView();

    void onNoAdAvailable();

    void onNoNetwork();

    void onRequestFilled();
}
