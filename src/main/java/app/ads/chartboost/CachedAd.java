/*
 * Holds the location of a cached Chartboost ad and whether it still counts as usable.
 */
package app.ads.chartboost;

public class CachedAd {

    public String location;
    public boolean valid;

    public CachedAd(String location) {
        this.location = location;
        this.valid = true;
    }

}
