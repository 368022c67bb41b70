package app.netmonitor;

/**
 * The tracker's current radio snapshot.
 */
public final class SignalSample
{
    public final Counters counters = new Counters();

    public final Counters getCounters()
    {
        return counters;
    }

    public static void setArfcn(Counters counters, int arfcn)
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
            return mcc == Integer.parseInt(plmn.mcc) && mnc == Integer.parseInt(plmn.mnc);
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
