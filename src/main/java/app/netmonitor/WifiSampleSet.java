/*
 * Groups the per-sample wifi counters that ReportBuilder writes under WIFI_INFO. apply copies one
 * MetricSnapshot into them, and reset clears every counter except state.
 */
package app.netmonitor;

public final class WifiSampleSet
{
    public final WifiStateCounter state;
    public final LevelCounter netId;
    public final LevelCounter rssi;
    public final LevelCounter freq;
    public final LevelCounter channel; 
    public final BandwidthCounter bandwidth;
    public final LevelCounter linkSpeed; 

    public final BssidCounter bssid;
    public final SsidCounter ssid;
    public final ProvTypeCounter provType; 

    public WifiSampleSet()
    {
        state = new WifiStateCounter();
        netId = new LevelCounter();
        rssi = new LevelCounter();
        freq = new LevelCounter();
        channel = new LevelCounter();
        bandwidth = new BandwidthCounter();
        linkSpeed = new LevelCounter();
        bssid = new BssidCounter();
        ssid = new SsidCounter();
        provType = new ProvTypeCounter();
    }

    public final void reset()
    {
        // state is left alone, so a reset between link readings keeps the last wifi state.
        netId.clear();
        rssi.clear();
        freq.clear();
        channel.clear();
        bandwidth.clear();
        linkSpeed.clear();
        bssid.clear();
        ssid.clear();
        provType.clear();
    }

    /**
     * Each snapshot reading feeds the field of its name; state is not fed from the snapshot.
     */
    public final void apply(MetricSnapshot snapshot)
    {
        // Snapshot fields still at their reset values (Integer.MAX_VALUE or "") are passed on as
        // they are; what happens to them depends on each counter's setValue.
        netId.setValue(snapshot.netId);
        rssi.setValue(snapshot.rssi);
        freq.setValue(snapshot.freq);
        channel.setValue(snapshot.channel);
        bandwidth.setValue(snapshot.bandwidth);
        linkSpeed.setValue(snapshot.linkSpeed);
        bssid.setValue(snapshot.bssidValue);
        ssid.setValue(snapshot.ssidValue);
        provType.setValue(snapshot.provType);
    }

}
