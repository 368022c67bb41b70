/*
 * Callback pair through which an ad load reports a holder or a failure message.
 */
package app.ads.tapsell;

public interface AdLoadListener {
    void onLoaded(TapsellAdHolder adHolder);

    void onFailed(String message);
}
