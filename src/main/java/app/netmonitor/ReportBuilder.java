package app.netmonitor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtil;
import app.util.TimeUtil;

/**
 * Builds the upload report: header fields first, then one SMPL_MEAS entry per CellSample.
 */
public final class ReportBuilder
{
    public String os;
    public String model;

    public final FlagCounter wifi5Ghz;
    public final Plmn homePlmn;

    public long appFrom;

    public double smplLat;
    public double smplLon;
    public long smplStart;
    public long smplEnd;
    public final HashMap<String, CellSample> samples;

    public MeasureProfile owner;


    /**
     * owner must be non-null before toJson runs, because toJson reads its excludedKeys.
     */
    public ReportBuilder(MeasureProfile owner)
    {
        wifi5Ghz = new FlagCounter();
        homePlmn = new Plmn();
        samples = new HashMap<String, CellSample>();
        this.owner = owner;
    }


    public final JSONObject toJson() throws JSONException {
        JSONObject reports = new JSONObject();

        // Fixed format number carried by every report.
        JsonUtil.putInt(reports, "VERSION", 10);
        JsonUtil.putString(reports, "APP_FROM", TimeUtil.formatIso(appFrom));
        JsonUtil.putString(reports, "MODEL", model);
        JsonUtil.putString(reports, "OS", os);
        wifi5Ghz.writeTo(reports, "WIFI5GHZ");
        JsonUtil.putString(reports, "SMPL_START", TimeUtil.formatIso(smplStart));
        JsonUtil.putString(reports, "SMPL_END", TimeUtil.formatIso(smplEnd));
        JsonUtil.putDouble(reports, "SMPL_LAT", smplLat);
        JsonUtil.putDouble(reports, "SMPL_LON", smplLon);
        JsonUtil.putString(reports, "HMCC", homePlmn.mcc);
        JsonUtil.putString(reports, "HMNC", homePlmn.mnc);

        JSONArray collection = new JSONArray();

        // Entries follow HashMap iteration order, so the order of SMPL_MEAS is unspecified and may
        // vary. The map keys themselves are never written.
        for (CellSample info : samples.values())
        {
            JSONObject reportEntry = new JSONObject();
            JsonUtil.putString(reportEntry, "ID", info.cellId);
            JsonUtil.putInt(reportEntry, "SPEED_MIN", info.speedMin);
            JsonUtil.putInt(reportEntry, "SPEED_MAX", info.speedMax);
            info.roamingCounter.writeTo(reportEntry, "ROAMING");

            JsonUtil.putString(reportEntry, "MCC", info.plmn.mcc);
            JsonUtil.putString(reportEntry, "MNC", info.plmn.mnc);
            // NET_OPERATOR appears only when a value is set, so readers must allow the key to be
            // absent. String.valueOf is used because the value is held as a plain Object.
            Object op = info.netOperator.name;
            if(op!=null)
                reportEntry.put("NET_OPERATOR", String.valueOf(op));
            info.volteCounter.writeTo(reportEntry, "VOLTE_AVA");
            info.netCounter.writeTo(reportEntry, "NET");

            info.cidCounter.writeTo(reportEntry, "CID");
            info.rncCounter.writeTo(reportEntry, "RNC");
            info.lacCounter.writeTo(reportEntry, "LAC");
            info.tacCounter.writeTo(reportEntry, "TAC");
            info.pscCounter.writeTo(reportEntry, "PSC");
            info.pciCounter.writeTo(reportEntry, "PCI");
            info.arfcnCounter.writeTo(reportEntry, "ARFCN");

            info.visCounter.writeTo(reportEntry, "VIS");
            info.wifiCounter.writeTo(reportEntry, "WIFI");
            info.lossState.writeTo(reportEntry, "LOSS");

            
            info.speedSampler.writeTo(reportEntry, "SPEED");

            info.smartMode.writeTo(reportEntry, "SMART_MODE");
            info.smartState.writeTo(reportEntry, "SMART_STATE");

            info.qposNetCounter.writeTo(reportEntry, "QPOS_NET");
            info.qposGpsCounter.writeTo(reportEntry, "QPOS_GPS");
            info.typeCounter.writeTo(reportEntry, "TYPE");
            info.stateCounter.writeTo(reportEntry, "STATE");
            info.callEvents.writeTo(reportEntry, "CALL_EVENTS");


            info.dataDlrUsr.writeTo(reportEntry, "DATA_DLR_USR");
            info.dataDlrCnl.writeTo(reportEntry, "DATA_DLR_CNL");
            info.dataDlrMax.writeTo(reportEntry, "DATA_DLR_MAX");
            info.dataUlrUsr.writeTo(reportEntry, "DATA_ULR_USR");
            info.dataUlrCnl.writeTo(reportEntry, "DATA_ULR_CNL");
            info.dataUlrMax.writeTo(reportEntry, "DATA_ULR_MAX");
            info.dataDlv.writeTo(reportEntry, "DATA_DLV");
            info.dataUlv.writeTo(reportEntry, "DATA_ULV");
    
            info.wifiDataDlrUsr.writeTo(reportEntry, "WIFI_DATA_DLR_USR");
            info.wifiDataDlrCnl.writeTo(reportEntry, "WIFI_DATA_DLR_CNL");
            info.wifiDataDlrMax.writeTo(reportEntry, "WIFI_DATA_DLR_MAX");
            info.wifiDataUlrUsr.writeTo(reportEntry, "WIFI_DATA_ULR_USR");
            info.wifiDataUlrCnl.writeTo(reportEntry, "WIFI_DATA_ULR_CNL");
            info.wifiDataUlrMax.writeTo(reportEntry, "WIFI_DATA_ULR_MAX");
            info.wifiDataDlv.writeTo(reportEntry, "WIFI_DATA_DLV");
            info.wifiDataUlv.writeTo(reportEntry, "WIFI_DATA_ULV");
        
            info.gRssi.writeTo(reportEntry, "G_RSSI");
            info.gBer.writeTo(reportEntry, "G_BER");
            info.wRscp.writeTo(reportEntry, "W_RSCP");
            info.wEcio.writeTo(reportEntry, "W_ECIO");
            info.lRsrp.writeTo(reportEntry, "L_RSRP");
            info.lRsrq.writeTo(reportEntry, "L_RSRQ");
            info.lCqi.writeTo(reportEntry, "L_CQI");
            info.lSnr.writeTo(reportEntry, "L_SNR");
            info.bDom.writeTo(reportEntry, "B_DOM");

            info.fb.writeTo(reportEntry, "FB");
            info.fbPing.writeTo(reportEntry, "FB_PING");
            info.fbDnld.writeTo(reportEntry, "FB_DNLD");
            info.fbUpld.writeTo(reportEntry, "FB_UPLD");

            // Wi-Fi fields go into a nested WIFI_INFO object. Its STATE key is therefore separate
            // from the entry's own STATE.
            WifiSampleSet w = info.wifiSamples;
            JSONObject wifiObject = new JSONObject();

            w.state.writeTo(wifiObject, "STATE");
            w.bssid.writeTo(wifiObject, "BSSID");
            w.ssid.writeTo(wifiObject, "SSID");
            w.netId.writeTo(wifiObject, "NET_ID");
            w.rssi.writeTo(wifiObject, "RSSI");
            w.freq.writeTo(wifiObject, "FREQ");
            w.channel.writeTo(wifiObject, "CHANNEL");
            w.bandwidth.writeTo(wifiObject, "BW");
            w.linkSpeed.writeTo(wifiObject, "L_SPEED");

            w.provType.writeTo(wifiObject, "PROV_TYPE");

            JsonUtil.putObject(reportEntry, "WIFI_INFO",wifiObject);

            collection.put(reportEntry);
        }

        JsonUtil.putArray(reports, "SMPL_MEAS", collection);

        // drop keys that are excluded from the report
        for(String key : owner.excludedKeys) {
            reports.remove(key);
        }

        return reports;
    }

}
