package app.netmonitor;

/** Time at each Wi-Fi channel width code, written as BW. */
public final class BandwidthCounter extends ValueBase
{
}
