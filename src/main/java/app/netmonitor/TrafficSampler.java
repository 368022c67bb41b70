/*
 * Two self-re-arming CountdownTimers do the work while started is true. sampler adds the counter
 * deltas to rxMeter and txMeter, and resetTimer calls report, which publishes the window and sets
 * new baselines. stop closes the window early. currentSample picks the mobile counters, or the
 * all-interface totals for any other value.
 */
package app.netmonitor;

import android.net.TrafficStats;

import app.util.CountdownTimer;
import app.util.TimeUtil;

/**
 * Samples traffic (mobile, or all interfaces for other samples) every second while started, and
 * every 10 s reports the download and upload rates of the window: user rate (bytes over the whole
 * window), channel rate (bytes over the seconds with traffic) and peak rate, in bytes/s.
 */
public abstract class TrafficSampler
{
    public enum Sample { NOT_VALID, MOBILE, WIFI }

    /**
     * Bytes of one direction in the current window.
     */
    public static final class Meter
    {
        /**
         * last is the counter at the previous reading, samples counts readings that showed
         * traffic, and peak is the largest single delta.
         */
        public long last, bytes, peak, samples, since;

        public final void clear()
        {
            bytes = peak = samples = 0;
            since = TimeUtil.elapsedRealtime();
        }

        public final void add(long total)
        {
            long delta = total - last;
            last = total;
            // A zero or negative delta, from no traffic or a counter going backwards, is ignored,
            // but last still moves forward.
            if(delta <= 0)
                return;
            bytes += delta;
            samples++;
            peak = Math.max(peak, delta);
        }
    }

    public boolean started;
    public Sample currentSample = Sample.NOT_VALID;
    public final Meter rxMeter = new Meter();
    public final Meter txMeter = new Meter();
    public final CountdownTimer sampler, resetTimer;

    public abstract void onDownloadRates(long user, long channel, long peak, long samples, long elapsedMs, Sample sample);

    public abstract void onUploadRates(long user, long channel, long peak, long samples, long elapsedMs, Sample sample);

    public TrafficSampler()
    {
        sampler = new CountdownTimer(1000)
        {
            @Override
            public final void onFinish()
            {
                // A tick that fires after stop does nothing and does not re-arm.
                if(!started)
                    return;
                rxMeter.add(rxBytes());
                txMeter.add(txBytes());
                start();
            }
        };
        resetTimer = new CountdownTimer(10000)
        {
            @Override
            public final void onFinish()
            {
                if(!started)
                    return;
                report();
                start();
            }
        };
    }

    public final long rxBytes()
    {
        return currentSample == Sample.MOBILE ? TrafficStats.getMobileRxBytes() : TrafficStats.getTotalRxBytes();
    }

    public final long txBytes()
    {
        return currentSample == Sample.MOBILE ? TrafficStats.getMobileTxBytes() : TrafficStats.getTotalTxBytes();
    }

    /**
     * Reports each direction that had traffic, then starts a new window from the current totals.
     */
    public final void report()
    {
        long elapsed = TimeUtil.elapsedRealtime() - rxMeter.since;
        // Example: 30000 bytes in 3 busy seconds over a 10000 ms window give a user rate of 3000
        // and a channel rate of 10000. The guards avoid dividing by zero for an idle direction.
        if(rxMeter.samples > 0 && elapsed > 0)
            onDownloadRates(rxMeter.bytes * 1000 / elapsed, rxMeter.bytes / rxMeter.samples, rxMeter.peak,
                    rxMeter.samples, elapsed, currentSample);
        if(txMeter.samples > 0 && elapsed > 0)
            onUploadRates(txMeter.bytes * 1000 / elapsed, txMeter.bytes / txMeter.samples, txMeter.peak,
                    txMeter.samples, elapsed, currentSample);
        rxMeter.clear();
        txMeter.clear();
        // Resetting last to the current totals keeps bytes counted before the new window out of
        // it.
        rxMeter.last = rxBytes();
        txMeter.last = txBytes();
    }

    /**
     * Reports the open window and stops sampling.
     */
    public final void stop()
    {
        if(!started)
            return;
        // Takes one last reading, so bytes since the final tick count in the closing report.
        rxMeter.add(rxBytes());
        txMeter.add(txBytes());
        report();
        // Cleared before the timers stop, so a tick already queued finds it false and does
        // nothing.
        started = false;
        sampler.stop();
        resetTimer.stop();
    }
}
