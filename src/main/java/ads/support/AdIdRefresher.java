/*
 * Loads the advertising id into the shared AdvertisingIdStore, but only when no id is stored yet
 * or the stored one is empty. The fetch runs on a new thread. The id and the limit-tracking flag
 * are written only when the fetched info has a non-null id, and any exception is caught and
 * dropped.
 */
package ads.support;

import android.content.Context;

import ir.tapsell.sdk.models.requestModels.userExtraInfo.AdInfo;

public class AdIdRefresher {
    public static void refreshAdId(final Context context){
        if ( ( AdvertisingIdStore.getInstance().getAdvertisingId() == null || AdvertisingIdStore.getInstance().getAdvertisingId().isEmpty()) ) {
            // A separate thread is needed because fetchAdInfo throws when it is called on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdInfo adInfo = AdInfoLoader.fetchAdInfo(context);
                        if (adInfo != null && adInfo.getAdvertisingId() != null) {
                            AdvertisingIdStore.getInstance().setAdvertisingId(adInfo.getAdvertisingId());
                            AdvertisingIdStore.getInstance().setLimitAdTrackingEnabled(adInfo.getLimitAdTrackingEnabled() );
                        }
                    }catch (Throwable e){}
                }
            }).start();
        }
    }
}
