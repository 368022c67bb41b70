/*
 * A process-wide holder for the advertising id and the tracking flag, written through setters and
 * read through getAdvertisingId.
 */
package ads.support;

/**
 * Holds the advertising id and the limit-ad-tracking flag once AdIdRefresher has read them.
 */
public class AdvertisingIdStore {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    public static final AdvertisingIdStore instance = new AdvertisingIdStore();

    /**
     * Null until setAdvertisingId is called.
     */
    public String advertisingId;
    public boolean limitAdTrackingEnabled;

    public static AdvertisingIdStore getInstance() {
        return instance;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled) {
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }
}
