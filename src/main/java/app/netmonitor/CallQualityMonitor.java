/*
 * Flags a call as having bad quality when radio readings stay weak for long enough. evaluate
 * compares each SignalSample against the limits of two channels, DROP and VOICE, and marks a
 * channel active while its readings are at or below those limits. A shared CountdownTimer with a
 * duration of 1000 calls checkChannels while either channel is active, adding the elapsed time to
 * each active channel's totals. When the channel at criticalIndex passes its time limits after the
 * first 10000 of the call, reportQuality passes BAD_QUAL to the subclass's onBadQuality. The
 * enabled flag, which the owner sets around a call, gates all of this.
 */
package app.netmonitor;

import app.valbelor.TraceEvent;
import app.util.CountdownTimer;
import app.util.TimeUtil;

public abstract class CallQualityMonitor {
    public static final class Severity {
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;
        public static final int CRITICAL = 4;

        protected Severity() {
        }
    }

    public static int instanceCount = 0;
    public final QualityChannel[] channels = new QualityChannel[2];
    /**
     * MEDIUM - 1 gives 1, the VOICE channel, so only VOICE can raise BAD_QUAL. The field is static
     * and not final, so every instance shares it.
     */
    public static int criticalIndex = Severity.MEDIUM - 1;
    public final CountdownTimer timer;
    public long lastSeen;
    public long markTime;

    public CallQualityMonitor() {
        channels[0] = new QualityChannel();
        channels[0].name = "DROP";
        // DROP limits sit below the VOICE ones. A GSM RSSI of -102 activates only VOICE, while
        // -103 activates both.
        channels[0].gsmRssi = -103;
        channels[0].gsmBer = 6;
        channels[0].wcdmaRscp = -109;
        channels[0].wcdmaEcio = -150;
        channels[0].lteRsrp = -122;
        channels[0].lteRsrq = -18;
        channels[0].lteSnr = -5;
        // A limit of Integer.MAX_VALUE disables that check, because inRange rejects it. DROP never
        // matches on CQI, and VOICE never matches on SNR or CQI.
        channels[0].lteCqi = Integer.MAX_VALUE;
        channels[1] = new QualityChannel();
        channels[1].name = "VOICE";
        channels[1].gsmRssi = -102;
        channels[1].gsmBer = 5;
        channels[1].wcdmaRscp = -106;
        channels[1].wcdmaEcio = -150;
        channels[1].lteRsrp = -119;
        channels[1].lteRsrq = -17;
        channels[1].lteSnr = Integer.MAX_VALUE;
        channels[1].lteCqi = Integer.MAX_VALUE;

        timer = new CountdownTimer() {
            @Override
            public final void onFinish() {
                // The timer re-arms itself only while a channel is active. deactivate stops it
                // once both are inactive.
                if (channels[0].active || channels[1].active) {
                    checkChannels();
                    start();
                }
            }
        };

        timer.setDuration(1000);
    }

    public boolean enabled;
    public int networkState;
    public long startTime;
    public long windowStart;
    public int windowBudget;
    public int dropCount;
    public long failCount;
    public long lastTick;
    public int currentState = -1;

    public abstract void onBadQuality(final TraceEvent event);

    public final boolean isConnected() {
        return networkState == 0
                || networkState == 2;
    }

    public final long elapsedSinceStart() {
        return TimeUtil.elapsedRealtime() - startTime;
    }

    public final void checkChannels() {
        if (!enabled)
            return;

        for (int i = 0; i < channels.length; i++) {
            if (channels[i].active) {
                final long tick = TimeUtil.elapsedRealtime();
                // delta is the time since the channel was activated or last checked, and it is
                // added to both totals.
                final long delta = tick - channels[i].lastTick;
                channels[i].lastTick = TimeUtil.elapsedRealtime();
                channels[i].accumulated += delta;
                channels[i].windowAccum += delta;

                // Time already accumulates before elapsedSinceStart passes 10000, so a report can
                // fire at the first check after that point.
                if (i == criticalIndex && elapsedSinceStart() > 10000) {
                    final boolean windowOver = channels[i].windowAccum >= 5000;
                    final boolean threshold = channels[i].accumulated >= 7000;

                    // One active stretch of 5000 or a total of 7000 across activations triggers a
                    // report. For example, active 3000, then inactive, then active 4000 gives
                    // windowAccum 4000 and accumulated 7000, so BAD_QUAL is reported and both
                    // totals restart at 0.
                    if (windowOver || threshold) {
                        channels[i].accumulated = 0;
                        channels[i].windowAccum = 0;
                        reportQuality(TraceEvent.BAD_QUAL);
                    }
                }
            }
        }
    }

    final class RangeCheck {
        /**
         * True only when both values are real readings rather than Integer.MAX_VALUE and measured
         * is at or below sweetSpot. An LTE RSRP of -125 against -122 matches; -110 does not.
         */
        public static boolean inRange(
                final int measured,
                final int sweetSpot) {
            return measured != Integer.MAX_VALUE
                    && sweetSpot != Integer.MAX_VALUE
                    && measured <= sweetSpot;
        }
    }

    public final void evaluate(final SignalSample snapshot) {
        if (!enabled)
            return;

        int actual, threshold;

        // The GSM, WCDMA and LTE groups each activate or deactivate the channel, so the last
        // group with data in the snapshot decides its final state.
        for (int i = 0; i < channels.length; i++) {
            if (snapshot.counters.hasGsmSignal()) {

                actual = snapshot.counters.gsmRssi;
                threshold = channels[i].gsmRssi;
                boolean matched;

                // An RSSI that is not at or below its limit falls back to the bit error rate, which
                // counts as bad at or above its gsmBer limit.
                if (!RangeCheck.inRange(actual, threshold)) {
                    // Example: an RSSI of -95 is above both limits, so a BER of 5 activates VOICE
                    // (limit 5) and deactivates DROP (limit 6).
                    actual = snapshot.counters.gsmBer;
                    threshold = channels[i].gsmBer;

                    // The bit error rate is bad when it reaches the limit
                    if (actual != Integer.MAX_VALUE
                            && threshold != Integer.MAX_VALUE
                            && actual >= threshold) {
                        matched = true;
                    } else {
                        matched = false;
                    }

                } else {
                    matched = true;
                }

                if (matched) {
                    activate(i);
                } else {
                    deactivate(i);
                }
            }

            if (snapshot.counters.hasWcdmaSignal()) {

                actual = snapshot.counters.wcdmaRscp;
                threshold = channels[i].wcdmaRscp;

                // An RSCP at or below its limit activates the channel. Failing that, an Ec/Io at
                // or below its limit does.
                if (RangeCheck.inRange(actual, threshold)) {
                    activate(i);
                } else {

                    actual = snapshot.counters.wcdmaEcio;
                    threshold = channels[i].wcdmaEcio;

                    if (RangeCheck.inRange(actual, threshold)) {
                        activate(i);
                    } else {
                        deactivate(i);
                    }
                }
            }

            if (snapshot.counters.hasLteSignal()) {

                // RSRP, RSRQ, SNR and CQI are tried in turn, and the first one at or below its
                // limit activates the channel. Only all four failing deactivates it.
                if (RangeCheck.inRange(snapshot.counters.lteRsrp, channels[i].lteRsrp)) {
                    activate(i);
                } else {

                    if (RangeCheck.inRange(snapshot.counters.lteRsrq, channels[i].lteRsrq)) {
                        activate(i);
                    } else {

                        if (RangeCheck.inRange(snapshot.counters.lteSnr, channels[i].lteSnr)) {
                            activate(i);
                        } else {

                            if (RangeCheck.inRange(snapshot.counters.lteCqi, channels[i].lteCqi)) {
                                activate(i);
                            } else {
                                deactivate(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * checkChannels is the caller here, so BAD_QUAL passes through this enabled gate before
     * reaching the subclass.
     */
    public final void reportQuality(final TraceEvent type) {
        if (!enabled)
            return;

        onBadQuality(type);
    }

    public final void activate(int index) {
        if (!enabled)
            return;

        // Returning on an already active channel keeps lastTick, so the time since the last check
        // is not lost. A fresh activation restarts the per-stretch windowAccum but keeps
        // accumulated.
        if (channels[index].active) {
            return;
        }

        channels[index].active = true;
        channels[index].lastTick = TimeUtil.elapsedRealtime();
        channels[index].windowAccum = 0;

        timer.start();
    }

    public final void deactivate(int index) {
        if (!enabled)
            return;

        if (!channels[index].active) {
            return;
        }

        // checkChannels runs while the channel is still active, so the time up to now is credited
        // before the channel stops counting.
        checkChannels();

        channels[index].active = false;
        channels[index].lastTick = TimeUtil.elapsedRealtime();
        // The timer is shared, so it keeps running while the other channel is active.
        if (!channels[0].active && !channels[1].active) {
            timer.stop();
        }
    }

    /**
     * Holds the per-channel limits set in the constructor, plus the timing state that activate,
     * deactivate and checkChannels keep.
     */
    public final class QualityChannel {
        public boolean active;
        public long lastTick;
        public long accumulated;
        public long windowAccum;

        public String name;
        public int gsmRssi, wcdmaRscp;
        public int wcdmaEcio;
        public int gsmBer;
        public int lteRsrp, lteRsrq;
        public int lteSnr, lteCqi;

        public QualityChannel() {
        }
    }
}
