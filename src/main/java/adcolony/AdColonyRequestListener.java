/*
 * Callback through which a zone request answers with a loaded wrapper or a failure reason.
 */
package adcolony;

public interface AdColonyRequestListener {

    void onAdLoaded(AdColonyAd ad);

    void onAdFailed(String reason);
}
