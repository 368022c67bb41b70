/*
 * Carries one show call's zone id, listener, ad ids, chosen waterfall zone and ad holder as public
 * mutable fields.
 */
package ads.core;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.model.ZoneModel;

public class ShowRequest {
    public String zoneId;
    public AdShowListener listener;
    public String adId;
    public ZoneModel zone;
    public String tapsellAdId;
    public AdHolder adHolder;

}
