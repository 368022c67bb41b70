/*
 * Owns one RadioSnapshot for the tracker. Static helpers set a snapshot's ARFCN and compare a
 * numeric MCC and MNC with a Plmn.
 */
package app.netmonitor;

/**
 * The tracker's current radio snapshot.
 */
public final class SignalSample
{
    public final RadioSnapshot counters = new RadioSnapshot();

    public final RadioSnapshot getCounters()
    {
        return counters;
    }

    public static void setArfcn(RadioSnapshot counters, int arfcn)
    {
        counters.arfcn = arfcn;
    }

    /**
     * True when the cell's MCC and MNC are those of plmn.
     */
    public static boolean matchesPlmn(int mcc, int mnc, Plmn plmn)
    {
        try
        {
            // Parsing ignores leading zeros, so mnc 1 matches "01"; a null or non-numeric code
            // throws and gives false.
            return mcc == Integer.parseInt(plmn.mcc) && mnc == Integer.parseInt(plmn.mnc);
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
