/*
 * Owns one MetricSnapshot, created with its reset values, and keeps the same instance for its
 * lifetime.
 */
package app.netmonitor;

public final class SnapshotHolder
{
    public final MetricSnapshot snapshot;

    public SnapshotHolder()
    {
        snapshot = new MetricSnapshot();
    }

}
