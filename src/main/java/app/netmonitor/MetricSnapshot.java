package app.netmonitor;

/**
 * Wi-Fi readings that WifiSampleSet.apply copies into a sample.
 */
public final class MetricSnapshot
{
    public int minA;
    public int minB;
    public int minC;
    public int minD;
    public int minE;
    public int minF;
    public String stateValue;
    public String bssidValue;
    public String ssidValue;

    public MetricSnapshot()
    {
        reset();
    }

    /**
     * Integer.MAX_VALUE marks an int with no reading, and "" marks an empty string. The
     * constructor calls this, so new snapshots start empty.
     */
    public final void reset()
    {
        minA = Integer.MAX_VALUE;
        minB = Integer.MAX_VALUE;
        minC = Integer.MAX_VALUE;
        minD = Integer.MAX_VALUE;
        minE = Integer.MAX_VALUE;
        stateValue = "";
        minF = Integer.MAX_VALUE;
        bssidValue = "";
        ssidValue = "";
    }

}
