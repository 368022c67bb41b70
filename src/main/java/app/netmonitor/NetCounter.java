package app.netmonitor;

/** Time on each radio (1 gsm, 2 umts, 3 lte), written as NET. */
public final class NetCounter extends ValueBase
{
}
