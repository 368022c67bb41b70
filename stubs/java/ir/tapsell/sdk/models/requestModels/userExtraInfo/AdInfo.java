// Stand-in for the Tapsell ad SDK: the advertising id and its limit-ad-tracking flag.
package ir.tapsell.sdk.models.requestModels.userExtraInfo;

public class AdInfo {
    public final String advertisingId;
    public final boolean limitAdTrackingEnabled;

    public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
