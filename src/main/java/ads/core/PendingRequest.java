/*
 * Holds the inputs of one ad request as public mutable fields with no behaviour of its own: zone,
 * container view, callback, ad and cache ids, ad and banner type, and a timestamp.
 */
package ads.core;

import android.view.ViewGroup;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.model.ZoneModel;

public class PendingRequest {

    public ZoneModel zone;
    public ViewGroup container;
    public AdRequestCallback callback;
    public String adId;
    public String cacheId;
    public AdTypeEnum adType;
    public TapsellPlusBannerType bannerType;
    public long timestamp;
}
