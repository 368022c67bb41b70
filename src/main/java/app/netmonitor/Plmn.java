/*
 * Holds a mobile country code and network code, set separately or split from one combined string.
 * combined rejoins them only when both parts are present.
 */
package app.netmonitor;

public final class Plmn
{
    public String mcc;
    public String mnc;

    public final void setCombined(String combined) 
    {
        // The first three characters become mcc and the rest mnc; for example, "310260" splits
        // into "310" and "260". A null string or one shorter than three characters throws inside
        // substring, and then both parts are cleared.
        try {
            mcc = combined.substring(0, 3);
            mnc = combined.substring(3);
        } catch (Exception e) {
            clear();
        }
    }

    public final boolean isComplete()
    {
        return mcc != null && !mcc.isEmpty() && mnc != null && !mnc.isEmpty();
    }

    public final String combined()
    {
        // Returns null, not a partial string, when either part is null or empty.
        return isComplete() ? mcc + mnc : null;
    }

    public final void set(String mcc, String mnc)
    {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public final void copyFrom(Plmn other)
    {
        this.mcc = other.mcc;
        this.mnc = other.mnc;
    }

    public final void clear()
    {
        this.mcc = null;
        this.mnc = null;
    }

}
