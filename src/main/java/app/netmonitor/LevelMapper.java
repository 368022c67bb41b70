/*
 * Accumulates time per rounded level on top of ValueBase. The final roundUp, fromName and toName
 * overrides route to roundToStep, toLevelValue and toLevelName, so a subclass changes rounding or
 * naming by overriding those three.
 */
package app.netmonitor;

/**
 * Time spent at each level; a level is the value rounded down to a multiple of defaultLevel.
 */
public abstract class LevelMapper extends ValueBase
{
    public int defaultLevel = 1;

    public int roundToStep(int value)
    {
        // floorDiv rounds toward negative infinity, so with step 10, 37 gives 30 and -7 gives -10.
        // A step of 0 throws ArithmeticException.
        return Math.floorDiv(value, defaultLevel) * defaultLevel;
    }

    public int toLevelValue(String levelName)
    {
        return super.fromName(levelName);
    }

    public String toLevelName(int levelValue)
    {
        return super.toName(levelValue);
    }

    @Override
    public final int roundUp(int i)
    {
        return roundToStep(i);
    }

    @Override
    public final int fromName(String s)
    {
        return toLevelValue(s);
    }

    @Override
    public final String toName(int i)
    {
        return toLevelName(i);
    }

    /**
     * Adds ms at the level of value.
     */
    public final void count(int value, long ms)
    {
        addTransfer(value, ms);
    }
}
