/*
 * Holds every per-cell measurement for one report entry: an id, speed bounds, a PLMN, an operator,
 * and one counter or codec per reported key. The constructor builds each of them, so every final
 * field is non-null and ReportBuilder.toJson can call writeTo on each one without checks. The
 * mobile data counters are gated on a mode. The wifi data counters are forced, so they count in
 * any mode, but each has its own byte threshold.
 */
package app.netmonitor;

import app.location.smart.LocationSource;

public final class CellSample
{
    /**
     * Starts as an empty string and is written unchanged under the ID key.
     */
    public String cellId;

    /**
     * Both speed bounds start at -1 and are written as they are, so a sample whose speeds are
     * never set reports -1 for SPEED_MIN and SPEED_MAX.
     */
    public int speedMin;
    public int speedMax;

    public final FlagCounter roamingCounter;

    public final Plmn plmn;

    public final NetCounter netCounter;
    public final VolteCounter volteCounter;
    public final OperatorSlot netOperator;

    /**
     * All seven cell identifiers share the one CellCounter type and differ only in the key
     * ReportBuilder writes them under, from CID through ARFCN.
     */
    public final CellCounter cidCounter;
    public final CellCounter rncCounter;
    public final CellCounter lacCounter;
    public final CellCounter tacCounter;
    public final CellCounter pscCounter;
    public final CellCounter pciCounter;
    public final CellCounter arfcnCounter;

    public final VisCounter visCounter;

    public final WifiCounter wifiCounter;

    public final LossState lossState;

    public final SpeedMapper speedSampler;

    public final AccuracyModeMapper smartMode;
    public final SmartStateMapper smartState;

    /**
     * These two counters differ only in the LocationSource passed in: NETWORK for QPOS_NET and GPS
     * for QPOS_GPS.
     */
    public final SourceCounter qposNetCounter;
    public final SourceCounter qposGpsCounter;

    public final RadioTechCodec typeCounter;
    public final CallStateTracker stateCounter;
    public final TraceEventCodec callEvents;

    /**
     * The mobile data counters use the no-argument constructor, which sets mode and minValue to
     * Integer.MAX_VALUE. Their accepts therefore returns false for any value below
     * Integer.MAX_VALUE until mode is set to 1, 2 or 3 and minValue is lowered.
     */
    public final DataCounter dataDlrUsr;
    public final DataCounter dataDlrCnl;
    public final DataCounter dataDlrMax;
    public final DataCounter dataUlrUsr;
    public final DataCounter dataUlrCnl;
    public final DataCounter dataUlrMax;
    public final SpeedCounter dataDlv;
    public final SpeedCounter dataUlv;

    public final DataCounter wifiDataDlrUsr;
    public final DataCounter wifiDataDlrCnl;
    public final DataCounter wifiDataDlrMax;
    public final DataCounter wifiDataUlrUsr;
    public final DataCounter wifiDataUlrCnl;
    public final DataCounter wifiDataUlrMax;
    public final SpeedCounter wifiDataDlv;
    public final SpeedCounter wifiDataUlv;
    
    public final LevelCounter gRssi;
    public final LevelCounter gBer;
    public final LevelCounter wRscp;
    public final LevelCounter wEcio;
    public final LevelCounter lRsrp;
    public final LevelCounter lRsrq;
    public final LevelCounter lCqi;
    public final LevelCounter lSnr;
    public final LevelCounter bDom;

    public final ConnectionIssueCodec fb;
    public final LatencyTracker fbPing;
    public final LatencyTracker fbDnld;
    public final LatencyTracker fbUpld;

    public final WifiSampleSet wifiSamples;


    public CellSample() 
    {
        cellId = "";

        speedMin = -1;
        speedMax = -1;

        roamingCounter = new FlagCounter();

        plmn = new Plmn();
        
        netCounter = new NetCounter();
        volteCounter = new VolteCounter();
        netOperator = new OperatorSlot();
        
        cidCounter = new CellCounter();
        rncCounter = new CellCounter();
        lacCounter = new CellCounter();
        tacCounter = new CellCounter();
        pscCounter = new CellCounter();
        pciCounter = new CellCounter();
        arfcnCounter = new CellCounter();
        
        visCounter = new VisCounter();
        wifiCounter = new WifiCounter();
        lossState = new LossState();
        speedSampler = new SpeedMapper();
        smartMode = new AccuracyModeMapper();
        smartState = new SmartStateMapper();
        qposNetCounter = new SourceCounter(LocationSource.NETWORK);
        qposGpsCounter = new SourceCounter(LocationSource.GPS);
        typeCounter = new RadioTechCodec();
        stateCounter = new CallStateTracker();
        // Converts TraceEvent names and codes. It is written as CALL_EVENTS.
        callEvents = new TraceEventCodec();
        // Each direction has three byte counters plus one SpeedCounter. Download and upload are
        // kept apart so each keeps its own mode and threshold.
        dataDlrUsr = new DataCounter();
        dataDlrCnl = new DataCounter();
        dataDlrMax = new DataCounter();
        dataUlrUsr = new DataCounter();
        dataUlrCnl = new DataCounter();
        dataUlrMax = new DataCounter();
        dataDlv = new SpeedCounter();
        dataUlv = new SpeedCounter();
    
        // wifi counters count independently of the mode, above a minimum value
        wifiDataDlrUsr = new DataCounter((byte) 0);
        // The byte constructor sets forced, so these counters accept values whatever their mode.
        // The minValue is compared against the raw value before rounding. For example, 262144 is
        // 256 × 1024: it passes the download check, and roundUp turns it into 256 KB, then rounds
        // up to the next 100 KB step, giving 300. The user counters need only 4, and the upload
        // thresholds are 131072, which is 128 × 1024.
        wifiDataDlrUsr.minValue = 4;
        wifiDataDlrCnl = new DataCounter((byte) 0);
        wifiDataDlrCnl.minValue = 262144;
        wifiDataDlrMax = new DataCounter((byte) 0);
        wifiDataDlrMax.minValue = 262144;
        wifiDataUlrUsr = new DataCounter((byte) 0);
        wifiDataUlrUsr.minValue = 4;
        wifiDataUlrCnl = new DataCounter((byte) 0);
        wifiDataUlrCnl.minValue = 131072;
        wifiDataUlrMax = new DataCounter((byte) 0);
        wifiDataUlrMax.minValue = 131072;
        wifiDataDlv = new SpeedCounter(); 
        wifiDataUlv = new SpeedCounter();

        gRssi = new LevelCounter();
        gBer = new LevelCounter();
        wRscp = new LevelCounter();
        // wEcio is the only level counter built with the byte argument; the rest use the default
        // constructor.
        wEcio = new LevelCounter((byte) 0);
        lRsrp = new LevelCounter();
        lRsrq = new LevelCounter();
        lCqi = new LevelCounter();
        lSnr = new LevelCounter();
        bDom = new LevelCounter();
        
        fb = new ConnectionIssueCodec();
        fbPing = new LatencyTracker();
        fbDnld = new LatencyTracker();
        fbUpld = new LatencyTracker();

        // The wifi readings are grouped apart because ReportBuilder writes them as a nested
        // WIFI_INFO object, not as flat keys.
        wifiSamples = new WifiSampleSet();
        
    }

    

}
