package app.netmonitor;

/** Time with Wi-Fi connected, written as WIFI. */
public final class WifiCounter extends VisCounter
{
}
