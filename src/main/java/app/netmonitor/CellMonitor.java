/*
 * Feeds Android telephony events into a CellTracker and queues finished session reports for
 * upload. The PhoneStateListener forwards service, data, call, cell-location and signal events to
 * stateTracker only while running is true. The tracker's callbacks turn ended sessions into JSON
 * records in recordStore and pass rates and events on to the subclass. pollTimer fires every 10
 * seconds to refresh the tracker and, on API 24 and later, read the serving cell's channel and
 * count neighbours on that channel. flushTimer takes up to listLimit stored records and hands them
 * to a FlushTask, and pendingFlush keeps at most one batch outstanding.
 */
package app.netmonitor;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import app.valbelor.TraceEvent;
import app.util.CountdownTimer;
import app.util.JsonUtil;
import app.util.ReflectUtil;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement the four abstract callbacks; nothing in the constructor registers the
 * listener, starts a timer or sets running, so the owner must do that before any callback does
 * work.
 */
abstract public class CellMonitor
{
    final public MeasureConfig config;
    /**
     * pollTimer restarts itself after each running poll; flushTimer is restarted with a report
     * interval either by its own idle check or by FlushTask.
     */
    final public CountdownTimer pollTimer, flushTimer;
    final public RecordStore recordStore;
    final public CellTracker stateTracker;
    final public TelephonyManager telephonyManager;
    final public PhoneStateListener phoneListener;
    final public MeasureProfile measureProfile;

    /**
     * Non-null while a batch is in flight; flushTimer skips its run while this is set, and
     * FlushTask sets it back to null in both flush and retry.
     */
    public MeasureTask pendingFlush; // records being sent
    /**
     * Last location forwarded to the tracker; a GSM location equal to it is dropped as a
     * duplicate.
     */
    public CellLocation cellLocation; // for handover checks
    /**
     * Maximum number of records taken per flush; the MAX_VALUE default puts no practical cap on a
     * batch.
     */
    public int listLimit = Integer.MAX_VALUE;
    /**
     * Store size at which onSessionEnd evicts one record before adding a new one; with the
     * MAX_VALUE default eviction never happens in practice.
     */
    public int recordThreshold = Integer.MAX_VALUE;

    /**
     * Gates every listener and timer callback below.
     */
    public boolean running = false;

    public CellMonitor(Context context, MeasureConfig conf, MeasureProfile profile, String databaseName)
    {
        config = conf;
        measureProfile = profile;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        recordStore = new RecordStore(context, databaseName);
        // Anonymous tracker whose callbacks are routed back to this monitor, so the subclass
        // receives rates and events without knowing about the tracker.
        stateTracker = new CellTracker(context, config, measureProfile, telephonyManager)
        {
            @Override
            public final void onDownloadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample)
            {
                CellMonitor.this.onDownloadRates(userRate, channelRate, peakRate, sample);
            }

            @Override
            public final void onQuality(TraceEvent event)
            {
                CellMonitor.this.onEvent(event);
                // Called after onEvent, so the subclass has seen the event by the time it is told
                // the state changed.
                onStateChanged();
            }

            @Override
            public final void onSessionEnd(ReportBuilder report)
            {
                // drop the oldest record when the store is full
                if(recordStore.count() >= recordThreshold)
                    for(CellRecord record: recordStore.takeOutput(1))
                        recordStore.remove(record);

                // A record holds only the report's JSON text; if building it or adding it throws,
                // the exception is logged and that report is not stored.
                try
                {
                    CellRecord record = new CellRecord();
                    record.json = JsonUtil.toJsonString(report.toJson());
                    recordStore.add(record);
                }
                catch(Exception e) { Logger.log("Exception: %s", e.getMessage()); }
            }

            @Override
            public final void onUploadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample)
            {
                CellMonitor.this.onUploadRates(userRate, channelRate, peakRate, sample);
            }

        };

        phoneListener = new PhoneStateListener()
        {
            @Override
            public void onServiceStateChanged(ServiceState serviceState)
            {
                // Each listener callback returns early while running is false, so events that
                // arrive before start or after stop are ignored.
                if(!running)
                    return;

                stateTracker.updateServiceState(serviceState);
            }

            @Override
            public void onDataActivity(int dir)
            {
                if(!running)
                    return;

                stateTracker.onTrafficStateChanged(dir, TrafficSampler.Sample.MOBILE);
            }

            @Override
            public void onDataConnectionStateChanged(int state)
            {
                if(!running)
                    return;

                stateTracker.onDataConnectivityChanged(state);

            }

            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                if(!running)
                    return;

                stateTracker.onCallStateChanged(state);
            }

            @Override
            public void onCellLocationChanged(CellLocation location)
            {
                if(!running)
                    return;

                // Only GSM locations are deduplicated; any other location type, or a GSM location
                // that differs, is stored and forwarded, so repeated non-GSM updates all reach the
                // tracker.
                if(location instanceof GsmCellLocation &&
                   location.equals(cellLocation))
                {
                    return;
                }

                cellLocation = location;
                stateTracker.onCellLocationChanged(location);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength)
            {
                if(!running)
                    return;

                stateTracker.updateSignal(signalStrength);
            }

        };

        flushTimer = new CountdownTimer()
        {
            @Override
            public final void onFinish()
            {
                // Returns without rescheduling when stopped or while a batch is outstanding; in
                // the second case FlushTask restarts the timer when the batch completes or is
                // retried.
                if(!running || pendingFlush != null)
                    return;

                ArrayList<CellRecord> records = recordStore.takeOutput(listLimit);
                // Nothing to send, so check again after one report interval.
                if(records.isEmpty())
                {
                    flushTimer.startWithDuration(getReportInterval());
                    return;
                }

                // The timer is not restarted here; the FlushTask restarts it once the batch is
                // flushed or retried.
                pendingFlush = new FlushTask(CellMonitor.this, config, records);

            }
        };

        // The poll period in seconds, converted to milliseconds for the timer.
        final long pollInterval = 10; // sec
        pollTimer = new CountdownTimer(pollInterval*1000)
        {
            @Override
            public final void onFinish()
            {
                // Not restarting the timer when stopped means polling halts until the timer is
                // started again.
                if(!running)
                    return;

                // need perform poll
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {

                    List<CellInfo> allCellInfo = null;

                    // The tracker is refreshed before its signal and operator are read, so the
                    // identity comparisons below use current counters.
                    stateTracker.update();

                    // getAllCellInfo can throw, for example without location permission;
                    // allCellInfo then stays null and is handled like an empty list.
                    try
                    { allCellInfo = telephonyManager.getAllCellInfo(); }
                    catch(Exception e)
                    { /* no work */ }

                    SignalSample signal = stateTracker.getSignal();
                    // Values from before this poll, compared below to decide whether steps are
                    // applied to the active sample.
                    int previousArfcn = signal.getCounters().getArfcn();
                    int previousNearbyCount = signal.getCounters().getNearbyCount();

                    Plmn plmn = stateTracker.getOp();

                    // The do-while(false) lets each break jump straight to the sample updates,
                    // keeping whatever counters were set so far.
                    do
                    {
                        // With no cell info at all, both the channel and the nearby count are set
                        // to unknown (MAX_VALUE).
                        if(allCellInfo == null || allCellInfo.size() == 0)
                        {
                            SignalSample.setArfcn(signal.getCounters(), Integer.MAX_VALUE);
                            signal.getCounters().setNearbyCount(Integer.MAX_VALUE);
                            break;
                        }

                        // plmn must be known to match cells
                        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.N || !plmn.isComplete())
                            break;

                        // radio of the registered cell: 1 gsm, 2 umts, 3 lte
                        int radio = Integer.MAX_VALUE;
                        // Stay MAX_VALUE unless a registered cell matches the tracker's current
                        // identity.
                        int arfcn = Integer.MAX_VALUE;
                        int dbm = Integer.MAX_VALUE;

                        // Only a registered cell whose radio type, PLMN, area code and cell id
                        // match the tracker's counters sets these values; if several match, the
                        // last one wins. A GSM match sets no dbm, so it never yields a nearby
                        // count.
                        for(CellInfo info: allCellInfo)
                        {
                            if(!info.isRegistered())
                                continue;

                            if(info instanceof CellInfoGsm)
                            {
                                CellIdentityGsm gsm = ((CellInfoGsm) info).getCellIdentity();
                                if(signal.getCounters().isGsm() &&
                                   SignalSample.matchesPlmn(gsm.getMcc(), gsm.getMnc(), plmn) &&
                                   gsm.getLac() == signal.getCounters().getLac() &&
                                   gsm.getCid() == signal.getCounters().getCellId())
                                {
                                    radio = 1;
                                    // Channel getters are looked up by name through ReflectUtil.
                                    arfcn = ReflectUtil.invokeIntMethod(gsm,"getArfcn");
                                }

                            }

                            if(info instanceof CellInfoWcdma)
                            {
                                CellInfoWcdma wcdma = (CellInfoWcdma) info;
                                CellIdentityWcdma umts = wcdma.getCellIdentity();
                                if(signal.getCounters().isUmts() &&
                                   SignalSample.matchesPlmn(umts.getMcc(), umts.getMnc(), plmn) &&
                                   umts.getLac() == signal.getCounters().getLac() &&
                                   umts.getCid() == ((signal.getCounters().getRnc() << 16) + signal.getCounters().getCellId()))
                                {
                                    radio = 2;
                                    dbm = wcdma.getCellSignalStrength().getDbm();
                                    arfcn = ReflectUtil.invokeIntMethod(umts, "getUarfcn");
                                }

                            }

                            if(info instanceof CellInfoLte)
                            {
                                CellInfoLte lte = (CellInfoLte) info;
                                CellIdentityLte identity = lte.getCellIdentity();
                                if(signal.getCounters().isLte() &&
                                   SignalSample.matchesPlmn(identity.getMcc(), identity.getMnc(), plmn) &&
                                   identity.getTac() == signal.getCounters().getTac() &&
                                   identity.getCi() == signal.getCounters().getCellId())
                                {
                                    radio = 3;
                                    dbm = lte.getCellSignalStrength().getDbm();
                                    arfcn = ReflectUtil.invokeIntMethod(identity,"getEarfcn");
                                }

                            }

                        }

                        // Stored even when no cell matched, in which case the channel becomes
                        // MAX_VALUE.
                        SignalSample.setArfcn(signal.getCounters(), arfcn);

                        // A nearby count needs a valid channel and a serving dBm, so GSM matches
                        // and unmatched polls end with the count unknown.
                        if(arfcn <= 0 || arfcn == Integer.MAX_VALUE || dbm == Integer.MAX_VALUE)
                        {
                            signal.getCounters().setNearbyCount(Integer.MAX_VALUE);

                        }
                        else
                        {
                            // neighbours on the same channel within 5 dB of the serving cell
                            int count = 0;
                            // Counts cells of the serving radio type on the serving channel whose
                            // level is at least dbm − 5; with the serving cell at −80 dBm, a
                            // neighbour at −84 counts (−79 ≥ −80) but one at −86 does not (−81 <
                            // −80).
                            for(CellInfo info: allCellInfo)
                            {
                                // Registered cells, including the serving one, are left out of the
                                // count.
                                if(info.isRegistered())
                                    continue;

                                if(info instanceof CellInfoWcdma && radio == 2)
                                {
                                    CellInfoWcdma umts = (CellInfoWcdma) info;
                                    int neighbourDbm = umts.getCellSignalStrength().getDbm();
                                    int neighbourArfcn = ReflectUtil.invokeIntMethod(umts.getCellIdentity(), "getUarfcn");
                                    if(neighbourArfcn != arfcn || neighbourDbm == Integer.MAX_VALUE)
                                        continue;

                                    if((neighbourDbm + 5) >= dbm)
                                        count++;
                                }

                                if(info instanceof CellInfoLte && radio == 3)
                                {
                                    CellInfoLte lte = (CellInfoLte) info;
                                    int neighbourDbm = lte.getCellSignalStrength().getDbm();
                                    int neighbourArfcn = ReflectUtil.invokeIntMethod(lte.getCellIdentity(), "getEarfcn");
                                    if(neighbourArfcn != arfcn || neighbourDbm == Integer.MAX_VALUE)
                                        continue;

                                    if((neighbourDbm + 5) >= dbm)
                                        count++;
                                }

                            }

                            // Maps raw counts of 0–2 to unknown, 3–6 to 1–4, and 7 or more to 5;
                            // for example, 4 neighbours are stored as 2.
                            if(count > 2 && count < 7)
                                signal.getCounters().setNearbyCount(count - 2);
                            else if(count > 6 && count != Integer.MAX_VALUE)
                                signal.getCounters().setNearbyCount(5);
                            else
                                signal.getCounters().setNearbyCount(Integer.MAX_VALUE);

                        }

                    }
                    while(false);

                    // Steps are applied only when the tracker is ready, in service and has an
                    // active sample.
                    if(stateTracker.isReady())
                        if(stateTracker.getServiceState() == ServiceState.STATE_IN_SERVICE)
                        {
                            CellSample activeState = stateTracker.getActiveState();
                            if(activeState != null)
                            {
                                // The channel is recorded only if it was unknown before
                                // this poll.
                                if(previousArfcn == Integer.MAX_VALUE)
                                    activeState.arfcnCounter.applyStep(stateTracker.getSignal().getCounters().getArfcn());

                                // The nearby-count step applies only if the value changed during
                                // this poll and the serving radio is UMTS or LTE.
                                if(stateTracker.getSignal().getCounters().getNearbyCount() != previousNearbyCount)
                                    if(stateTracker.getSignal().getCounters().isUmts() || stateTracker.getSignal().getCounters().isLte())
                                    {
                                        CellSample activeState2 = stateTracker.getActiveState();
                                        if(activeState2 != null)
                                            activeState2.bDom.applyStep(stateTracker.getSignal().getCounters().getNearbyCount());
                                    }

                            }
                        }

                }

                // Rescheduled on every running poll, including below API 24, where the poll does
                // no other work.
                pollTimer.start();

            }
        };

    }

    /**
     * Used for idle flush checks, for rescheduling after a batch empties the store, and for
     * retries.
     */
    public final long getReportInterval()
    {
        // An interval supplied by measureProfile overrides the configured one.
        return measureProfile.hasInterval() ? measureProfile.interval : config.reportInterval;
    }

    /**
     * Callbacks that tell the subclass about state changes and samples
     */

    abstract public void onStateChanged();
    abstract public void onDownloadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample);
    /**
     * Receives the tracker's quality events, each of which is followed by a call to
     * onStateChanged.
     */
    abstract public void onEvent(TraceEvent event);
    abstract public void onUploadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample);

}
