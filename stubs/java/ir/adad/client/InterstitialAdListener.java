// Stand-in for the Adad ad SDK (ir.adad.client): the events of an interstitial.
package ir.adad.client;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialAdDisplayed();

    void onInterstitialClosed();
}
