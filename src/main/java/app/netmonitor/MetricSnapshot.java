/*
 * A mutable holder for one wifi reading, later passed to WifiSampleSet.apply. reset sets every
 * number field to Integer.MAX_VALUE and every string field to "".
 */
package app.netmonitor;

public final class MetricSnapshot
{
    public int rssi;
    public int freq;
    public int channel;
    public int bandwidth;
    public int linkSpeed;
    public int netId;
    public String provType;
    public String bssidValue;
    public String ssidValue;

    public MetricSnapshot()
    {
        // The constructor calls reset, so a new snapshot and a reused one start with the same
        // values.
        reset();
    }

    public final void reset()
    {
        rssi = Integer.MAX_VALUE;
        freq = Integer.MAX_VALUE;
        channel = Integer.MAX_VALUE;
        bandwidth = Integer.MAX_VALUE;
        linkSpeed = Integer.MAX_VALUE;
        provType = "";
        netId = Integer.MAX_VALUE;
        bssidValue = "";
        ssidValue = "";
    }

}
