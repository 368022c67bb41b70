/*
 * Measures uptime milliseconds. accumulated holds earlier time, and a positive startedAt marks a
 * run in progress that getElapsed adds on top.
 */
package app.util;

/**
 * Simple stopwatch based on uptime milliseconds.
 */
public final class Stopwatch
{

    public long accumulated;
    public long startedAt;

    public Stopwatch()
    {
        this.resetTo(0);
    }

    public final void start()
    {
        if (this.isRunning())
        {
            return;
        }
        startedAt = TimeUtil.uptimeMillis();
    }

    public final long getElapsed()
    {
        return isRunning() ?
                accumulated + getRunningTime() :
                accumulated;
    }

    public final boolean isRunning()
    {
        // resetTo stores -1, so any startedAt of 0 or less reads as not running.
        return startedAt > 0;
    }

    public final long getRunningTime()
    {
        if (isRunning())
        {
            return TimeUtil.uptimeMillis() - this.startedAt;
        }
        return 0;
    }

    /**
     * Stops the watch and sets the elapsed base, so getElapsed returns exactly this value until
     * start is called.
     */
    public final void resetTo(final int milliseconds)
    {
        accumulated = milliseconds;
        startedAt = -1;
    }
}
