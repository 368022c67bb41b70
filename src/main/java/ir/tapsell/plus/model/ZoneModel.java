/*
 * One waterfall step. Its getters supply UNKNOWN for a missing network name and recreate options
 * when the JSON nulls them.
 */
package ir.tapsell.plus.model;

/**
 * One step of a waterfall: the network, its own zone id there, and the gap before the next step.
 */
public class ZoneModel {
    public AdNetworkEnum name;
    public String zoneId;
    public long gapTime;
    public Options options = new Options();

    public AdNetworkEnum getName() {
        return name != null ? name : AdNetworkEnum.UNKNOWN;
    }

    public String getZoneId() {
        return zoneId;
    }

    public long getGapTime() {
        return gapTime;
    }

    public Options getOptions() {
        if (options == null) {
            options = new Options();
        }
        return options;
    }

    /**
     * Request and show options handed to the Tapsell SDK.
     */
    public static class Options {
        /**
         * Stays 2 when the server omits it, because the implicit no-arg constructor runs the
         * initializer before Gson fills the fields.
         */
        public int cache = 2;
        public boolean immersive;
        public boolean backDisabled;
        public boolean showDialog;
        /**
         * Passed on as a plain int; it is zero when absent.
         */
        public int rotationMode;
    }
}
