package app.netmonitor;

/** Time connected to each BSSID. */
public final class BssidCounter extends StateBase
{
}
