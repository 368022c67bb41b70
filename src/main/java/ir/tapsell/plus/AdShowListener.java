/*
 * Callbacks a screen gets while a shown ad opens, rewards, closes or fails.
 */
package ir.tapsell.plus;

/**
 * Events of a shown ad.
 */
public interface AdShowListener {

    void onOpened();

    void onClosed();

    void onRewarded();

    void onError(String message);
}
