package app.netmonitor;

/** Time in each WifiManager state, written as the Wi-Fi STATE. */
public final class WifiStateCounter extends ValueBase
{
}
