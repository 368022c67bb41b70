/*
 * Builds the report JSON. The top level holds the device, time, location and home PLMN fields.
 * Under SMPL_MEAS there is one object per CellSample, with each counter written under a fixed key
 * and the wifi readings nested in WIFI_INFO. Callers fill the public fields and the samples map,
 * then call toJson. Keys listed in measureProfile.excludedKeys are removed from the top level as
 * the last step.
 */
package app.netmonitor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtil;
import app.util.TimeUtil;

public final class ReportBuilder
{
    public String os;
    public String model;

    public final FlagCounter wifi5Ghz;
    public final Plmn homePlmn;

    public long appFrom;

    /**
     * These default to 0.0 and are passed to putDouble even when never set.
     */
    public double smplLat;
    public double smplLon;
    public long smplStart;
    public long smplEnd;
    /**
     * HashMap does not keep insertion order, so the order of entries in SMPL_MEAS is not the order
     * in which samples were added.
     */
    public final HashMap<String, CellSample> samples;

    /**
     * Not final, so a new profile can be set between calls to toJson.
     */
    public MeasureProfile measureProfile;


    /**
     * measureProfile must be non-null before toJson runs, because toJson reads its excludedKeys.
     */
    public ReportBuilder(MeasureProfile measureProfile)
    {
        wifi5Ghz = new FlagCounter();
        homePlmn = new Plmn();
        samples = new HashMap<String, CellSample>();
        this.measureProfile = measureProfile;
    }


    public final JSONObject toJson() throws JSONException {
        JSONObject reports = new JSONObject();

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

        // Each sample becomes a fresh JSONObject. Every counter writes itself under its own key
        // through writeTo, so the counter decides whether and how a key appears.
        for (CellSample sample : samples.values())
        {
            JSONObject reportEntry = new JSONObject();
            JsonUtil.putString(reportEntry, "ID", sample.cellId);
            JsonUtil.putInt(reportEntry, "SPEED_MIN", sample.speedMin);
            JsonUtil.putInt(reportEntry, "SPEED_MAX", sample.speedMax);
            sample.roamingCounter.writeTo(reportEntry, "ROAMING");

            JsonUtil.putString(reportEntry, "MCC", sample.plmn.mcc);
            JsonUtil.putString(reportEntry, "MNC", sample.plmn.mnc);
            // The operator name is written only when non-null, after conversion with
            // String.valueOf. A missing operator leaves NET_OPERATOR out of the entry instead of
            // writing null.
            Object op = sample.netOperator.name;
            if(op!=null)
                reportEntry.put("NET_OPERATOR", String.valueOf(op));
            sample.volteCounter.writeTo(reportEntry, "VOLTE_AVA");
            sample.netCounter.writeTo(reportEntry, "NET");

            sample.cidCounter.writeTo(reportEntry, "CID");
            sample.rncCounter.writeTo(reportEntry, "RNC");
            sample.lacCounter.writeTo(reportEntry, "LAC");
            sample.tacCounter.writeTo(reportEntry, "TAC");
            sample.pscCounter.writeTo(reportEntry, "PSC");
            sample.pciCounter.writeTo(reportEntry, "PCI");
            sample.arfcnCounter.writeTo(reportEntry, "ARFCN");

            sample.visCounter.writeTo(reportEntry, "VIS");
            sample.wifiCounter.writeTo(reportEntry, "WIFI");
            sample.lossState.writeTo(reportEntry, "LOSS");

            
            sample.speedSampler.writeTo(reportEntry, "SPEED");

            sample.smartMode.writeTo(reportEntry, "SMART_MODE");
            sample.smartState.writeTo(reportEntry, "SMART_STATE");

            sample.qposNetCounter.writeTo(reportEntry, "QPOS_NET");
            sample.qposGpsCounter.writeTo(reportEntry, "QPOS_GPS");
            sample.typeCounter.writeTo(reportEntry, "TYPE");
            sample.stateCounter.writeTo(reportEntry, "STATE");
            sample.callEvents.writeTo(reportEntry, "CALL_EVENTS");


            sample.dataDlrUsr.writeTo(reportEntry, "DATA_DLR_USR");
            sample.dataDlrCnl.writeTo(reportEntry, "DATA_DLR_CNL");
            sample.dataDlrMax.writeTo(reportEntry, "DATA_DLR_MAX");
            sample.dataUlrUsr.writeTo(reportEntry, "DATA_ULR_USR");
            sample.dataUlrCnl.writeTo(reportEntry, "DATA_ULR_CNL");
            sample.dataUlrMax.writeTo(reportEntry, "DATA_ULR_MAX");
            sample.dataDlv.writeTo(reportEntry, "DATA_DLV");
            sample.dataUlv.writeTo(reportEntry, "DATA_ULV");
    
            sample.wifiDataDlrUsr.writeTo(reportEntry, "WIFI_DATA_DLR_USR");
            sample.wifiDataDlrCnl.writeTo(reportEntry, "WIFI_DATA_DLR_CNL");
            sample.wifiDataDlrMax.writeTo(reportEntry, "WIFI_DATA_DLR_MAX");
            sample.wifiDataUlrUsr.writeTo(reportEntry, "WIFI_DATA_ULR_USR");
            sample.wifiDataUlrCnl.writeTo(reportEntry, "WIFI_DATA_ULR_CNL");
            sample.wifiDataUlrMax.writeTo(reportEntry, "WIFI_DATA_ULR_MAX");
            sample.wifiDataDlv.writeTo(reportEntry, "WIFI_DATA_DLV");
            sample.wifiDataUlv.writeTo(reportEntry, "WIFI_DATA_ULV");
        
            sample.gRssi.writeTo(reportEntry, "G_RSSI");
            sample.gBer.writeTo(reportEntry, "G_BER");
            sample.wRscp.writeTo(reportEntry, "W_RSCP");
            sample.wEcio.writeTo(reportEntry, "W_ECIO");
            sample.lRsrp.writeTo(reportEntry, "L_RSRP");
            sample.lRsrq.writeTo(reportEntry, "L_RSRQ");
            sample.lCqi.writeTo(reportEntry, "L_CQI");
            sample.lSnr.writeTo(reportEntry, "L_SNR");
            sample.bDom.writeTo(reportEntry, "B_DOM");

            sample.fb.writeTo(reportEntry, "FB");
            sample.fbPing.writeTo(reportEntry, "FB_PING");
            sample.fbDnld.writeTo(reportEntry, "FB_DNLD");
            sample.fbUpld.writeTo(reportEntry, "FB_UPLD");

            // The wifi counters go into their own object, so inner keys such as STATE do not clash
            // with the entry's own STATE key.
            WifiSampleSet w = sample.wifiSamples;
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

        // This is added only after the loop, so the array already holds every entry.
        JsonUtil.putArray(reports, "SMPL_MEAS", collection);

        // drop keys that are excluded from the report
        for(String key : measureProfile.excludedKeys) {
            // Only top-level keys are removed. A key such as "CID" inside each entry cannot be
            // excluded this way, while excluding "SMPL_MEAS" drops every sample. JSONObject.remove
            // does nothing for a key that is absent.
            reports.remove(key);
        }

        return reports;
    }

}
