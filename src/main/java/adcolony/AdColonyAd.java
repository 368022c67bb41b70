/*
 * Holds one cached ad object with its zone id and a ready flag that expiry callbacks clear.
 */
package adcolony;

import d.b.a.g_2;

public class AdColonyAd {

    public g_2 ad;
    public boolean ready = true;
    public String zoneId;

    public AdColonyAd() {}

    public AdColonyAd(g_2 ad, String zoneId) {
        this.ad = ad;
        this.ready = true;
        this.zoneId = zoneId;
    }

}
