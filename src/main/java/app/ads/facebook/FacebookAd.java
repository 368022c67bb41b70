/*
 * Holds one loaded Facebook ad, either an interstitial or a rewarded video, with its placement id.
 * The constructor used decides which ad field is set and leaves the other null.
 */
package app.ads.facebook;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;

public class FacebookAd {

    public InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedVideoAd;
    public String placementId;
    public boolean valid = true;

    public FacebookAd(InterstitialAd interstitialAd, String placementId) {
        this.interstitialAd = interstitialAd;
        this.placementId = placementId;
    }

    public FacebookAd(RewardedVideoAd rewardedVideoAd, String placementId) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.placementId = placementId;
    }
}
