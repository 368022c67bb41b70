/*
 * Both setValue and applyStep add 1 for the value, so each call is one occurrence and a repeated
 * value just raises its count.
 */
package app.netmonitor;

/**
 * Counts how often each value occurs, written as {name: count}.
 */
public abstract class CodecBase extends ValueBase
{
    @Override
    public final void setValue(int i)
    {
        addTransfer(i, 1);
    }

    @Override
    public final void applyStep(int i)
    {
        addTransfer(i, 1);
    }
}
