/*
 * Tracks an int state whose time is kept per name. setValue and addTransfer map a value through
 * roundUp and then toName, and subclasses override accepts, roundUp and the name mapping to group
 * values. Here roundUp returns its input, so 7 is named "7". Integer.MAX_VALUE marks both "no
 * current value" and a name that does not parse.
 */
package app.netmonitor;

/**
 * Time spent at each int value, keyed by toName(roundUp(value)). Integer.MAX_VALUE means no value.
 */
public abstract class ValueBase extends StateBase
{
    public int value = Integer.MAX_VALUE;

    public boolean accepts(int i)
    {
        return i != Integer.MAX_VALUE;
    }

    public int roundUp(int i)
    {
        return i;
    }

    public int fromName(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch(Exception e)
        {
            return Integer.MAX_VALUE;
        }
    }

    public String toName(int i)
    {
        return String.valueOf(i);
    }

    @Override
    public final boolean isKnown(String name)
    {
        return fromName(name) != Integer.MAX_VALUE;
    }

    /**
     * A value that is not accepted ends the current one.
     */
    public void setValue(int i)
    {
        // Rejected input, including the sentinel itself, ends the current state instead of being
        // recorded.
        if(!accepts(i))
        {
            clear();
            return;
        }
        setValue(toName(roundUp(i)));
        value = i;
    }

    public void applyStep(int i)
    {
        setValue(i);
    }

    @Override
    public final void clear()
    {
        super.clear();
        value = Integer.MAX_VALUE;
    }

    /**
     * Adds ms at the step of rate, when rate is accepted.
     */
    public final void addTransfer(int rate, long ms)
    {
        if(accepts(rate))
            add(toName(roundUp(rate)), ms);
    }
}
