/*
 * Receives the outcome of one AppLovin load: a holder on success, or error text.
 */
package app.applovin;

public interface AppLovinLoadCallback {
    void onAdLoaded(AppLovinAdHolder ad);

    void onAdFailed(String error);
}
