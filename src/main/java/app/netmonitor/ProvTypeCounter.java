package app.netmonitor;

/** Time on HOME or ROAMING Wi-Fi providers, written as PROV_TYPE. */
public final class ProvTypeCounter extends StateBase
{
}
