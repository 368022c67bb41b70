/*
 * Finishes a CellMonitor flush batch: flush removes the sent records, while retry leaves them in
 * the store for a later batch. Both clear the monitor's pendingFlush and restart its flushTimer.
 */
package app.netmonitor;

import java.util.ArrayList;

public final class FlushTask extends MeasureTask
{
    public final CellMonitor monitor;

    public FlushTask(CellMonitor monitor, MeasureConfig config, ArrayList<CellRecord> records)
    {
        super(config, records);
        this.monitor = monitor;

    }

    @Override
    public final void flush()
    {
        // Cleared first, so the restarted timer's next run is not skipped.
        monitor.pendingFlush = null;
        for(CellRecord record: this.records)
            monitor.recordStore.remove(record);

        long count = monitor.recordStore.count();
        if(count == 0)
        {
            monitor.flushTimer.startWithDuration(monitor.getReportInterval());
            return;
        }

        // Records remain, so the next flush uses the configured interval and ignores any interval
        // from the measure profile.
        monitor.flushTimer.startWithDuration(monitor.config.reportInterval);

    }

    @Override
    public final void retry()
    {
        monitor.pendingFlush = null;
        monitor.flushTimer.startWithDuration(monitor.getReportInterval());

    }

}
