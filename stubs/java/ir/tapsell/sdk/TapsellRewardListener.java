// Stand-in for the Tapsell ad SDK: told when a shown ad ends, and whether it was watched through.
package ir.tapsell.sdk;

public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
