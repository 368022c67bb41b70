package app.netmonitor;

/** Time connected to each SSID. */
public final class SsidCounter extends StateBase
{
}
