// Stand-in for the Tapsell ad SDK: a filled ad. Showing it opens a placeholder; closing it reports a
// completed view to the reward listener, then onClosed.
package ir.tapsell.sdk;

import android.content.Context;

import standin.AdScreen;

public class TapsellAd {
    public String zoneId;
    public String id;
    public AdSuggestion ad;

    public TapsellAd(String zoneId, String id) {
        this.zoneId = zoneId;
        this.id = id;
        this.ad = new AdSuggestion(id);
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getId() {
        return id;
    }

    public AdSuggestion getAd() {
        return ad;
    }

    public void show(Context context, TapsellShowOptions options, final TapsellAdShowListener listener) {
        // The show options are ignored here, so immersive, back, rotation and dialog settings
        // never change the placeholder.
        AdScreen.show(context, "Tapsell", () -> listener.onOpened(this), () -> {
            if (Tapsell.rewardListener != null) {
                Tapsell.rewardListener.onAdShowFinished(this, true);
            }
            listener.onClosed(this);
        });
    }

    /** The served suggestion behind the ad. */
    public static class AdSuggestion {
        public String suggestionId;

        public AdSuggestion(String suggestionId) {
            this.suggestionId = suggestionId;
        }

        public String getSuggestionId() {
            return suggestionId;
        }
    }
}
