/*
 * Receives the outcome of one Facebook load: a wrapped ad or an error text.
 */
package app.ads.facebook;

public interface FacebookLoadListener {
    void onAdLoaded(FacebookAd facebookAd);

    void onAdFailed(String error);
}
