/*
 * Wraps a MeasureProfile and a CellMonitor that share one MeasureConfig, starts and stops them
 * together, and saves their progress as JSON in SharedPreferences. start() first restores the
 * profile from key "ValbeLorProfile" and, if it was saved within 12 hours, the pending report from
 * key "ValbeLor", then starts timers, Wi-Fi receivers and the telephony listener; stop() commits
 * state before tearing all of that down. Saving has two phases: updateState and the profile's
 * updateConfig only queue strings on the shared editor, and updatePrefs applies them, and none of
 * them writes anything unless started is true. The CellMonitor's state-change callback drives that
 * save, and its rate and event callbacks go to the optional listener.
 */
package app.valbelor;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.netmonitor.CallQualityMonitor;
import app.netmonitor.CellMonitor;
import app.netmonitor.CellSample;
import app.netmonitor.CellTracker;
import app.netmonitor.MeasureConfig;
import app.netmonitor.MeasureProfile;
import app.netmonitor.TrafficSampler;
import app.netmonitor.OperatorInfo;
import app.netmonitor.ReportBuilder;
import app.netmonitor.WifiMonitor;
import app.netmonitor.WifiSampleSet;
import app.util.JsonUtil;
import app.util.TimeUtil;
import log.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ValbeLor {
  /**
   * Both preference fields stay null when the constructor gets an empty tag, which turns every
   * save and restore step into a no-op.
   */
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;

  // Current state
  public boolean started;

  // Profile Tracer
  public final MeasureProfile profileTracer;

  // State Tracer
  public CellMonitor tracer;

  // Sample config
  public final MeasureConfig config;

  // Callbacks for trace events
  public TraceListener listener = null;

  /**
   * statePrefsTag must be non-null, since isEmpty() is called on it; it names the preferences file
   * and, with "_database" appended, the CellMonitor's storage, so "trace" gives "trace_database".
   * An empty tag still builds the monitor, with the name "_database".
   */
  public ValbeLor(Context context, String statePrefsTag) {
    // Initialize preferences
    if (!statePrefsTag.isEmpty()) {
      prefs = context.getSharedPreferences(statePrefsTag, Context.MODE_PRIVATE);
      prefsEditor = prefs.edit();
    }

    started = false;

    // Create main configuration set
    config = new MeasureConfig(context);
    config.gatewayUrls  = TracerConfig.gatewayUrls;
    // 10 * 60 * 1000 = 600000 ms, so a report interval of ten minutes; both timeouts below are
    // 10000 ms.
    config.reportInterval = 10 * 60 * 1000L;
    config.connTimeout  = 10 * 1000;
    config.readTimeout  = 10 * 1000;

    // Create profile tracer
    profileTracer = new MeasureProfile(context, config) {
      @Override
      public final void updateConfig() {
        if (prefs != null && started) {
          String json = JsonUtil.EMPTY_JSON;
          try {
            JSONObject jsonData = new JSONObject();

            JSONObject profileData = new JSONObject();
            JsonUtil.putString(profileData, "version", ValbeLor.this.profileTracer.version);
            JsonUtil.putString(profileData, "profile", ValbeLor.this.profileTracer.profile);
            JsonUtil.putObject(jsonData, "profile", profileData);

            json = JsonUtil.toJsonString(jsonData);
          }
          catch (Exception e) {
            Logger.exception("Exception: %s", e.getMessage());
          }
          // If building the JSON throws, json is still EMPTY_JSON, so the saved profile is
          // overwritten with an empty object and start() then finds no "profile" to apply.
          prefsEditor.putString("ValbeLorProfile", json);
        }
        ValbeLor.this.updatePrefs();
        // Runs only while the tracer is running, so the state tracker repeats its profile lookup
        // against the profile that was just stored.
        if (tracer.running)
            tracer.stateTracker.lookupProfile(true);
      }
    };

    // Create state tracer
    tracer = new CellMonitor(context, config, profileTracer, statePrefsTag + "_database") {
      @Override
      public final void onStateChanged() {
        // updateState must come first: it only puts the snapshot on the editor, and updatePrefs is
        // what applies it, so reversing them would save the previous snapshot.
        ValbeLor.this.updateState();
        ValbeLor.this.updatePrefs();
      }

      @Override
      public final void onUploadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample) {
        // listener is read on every call, so it can be set or cleared at any time after
        // construction without rebuilding the monitor.
        if (listener != null)
          listener.onUploadRates(userRate, channelRate, peakRate, sample);
      }

      @Override
      public final void onEvent(TraceEvent event) {
        if (listener != null)
          listener.onEvent(event);
      }

      @Override
      public final void onDownloadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample) {
        if (listener != null)
          listener.onDownloadRates(userRate, channelRate, peakRate, sample);
      }
    };
    tracer.listLimit = 1000;
    tracer.recordThreshold = 50000;
  }

  /**
   * Does nothing if already started. started stays false until every restore step below has
   * finished, so updateState, updatePrefs and updateConfig write nothing while saved data is being
   * read back.
   */
  public final void start() {
    if (started)
      return;
    Logger.debug("Start valbelor");

    // Load profile config from preferences
    if (prefs != null) {
      try {
        // A missing key yields EMPTY_JSON, which has no "profile" object, so the profile tracer
        // keeps its defaults.
        JSONObject jsonData = JsonUtil.parseObject(prefs.getString("ValbeLorProfile", JsonUtil.EMPTY_JSON));

        JSONObject profileData = jsonData.optJSONObject("profile");
        if (profileData != null) {
          // A missing "version" becomes the empty string and a missing "profile" becomes
          // EMPTY_JSON before applyProfile receives it.
          profileTracer.version = profileData.optString("version", "");
          profileTracer.profile = profileData.optString("profile", JsonUtil.EMPTY_JSON);
          profileTracer.applyProfile(profileTracer.profile);
        }
      }
      catch (Exception e) {
        Logger.exception("Exception: %s", e.getMessage());
      }
    }

    // Load state from preferences
    if (prefs != null) {
      try {
        JSONObject jsonData = JsonUtil.parseObject(prefs.getString("ValbeLor", JsonUtil.EMPTY_JSON));

        // Each timer falls back to 60000 ms when its duration was never saved.
        profileTracer.profileTimer.setDuration(jsonData.optLong("timer_profile", 60000));
        tracer.flushTimer.setDuration(jsonData.optLong("timer_tracer", 60000));

        // 12 * 3600 * 1000 = 43200000 ms. push_time is on the wall clock, which a reboot does not
        // reset. A negative gap means the saved push_time is ahead of the current clock reading,
        // and that state is skipped as well. A missing push_time counts as 0, so the whole clock
        // reading is compared with 12 hours.
        long saveTime = 12 * 3600 * 1000L;
        // Saved state is only restored within 12 hours of saving
        long elapsed = TimeUtil.currentTime() - jsonData.optLong("push_time", 0);
        // Worked example: saved at time T and read at T plus 13 hours gives 46800000, which is
        // more than 43200000, so the report is not restored; read at T plus 2 hours gives 7200000,
        // which passes.
        if (elapsed > saveTime || elapsed < 0) {
          (new Object[1])[0] = elapsed;
        }
        else {
          // Read pending state
          JSONObject tracerData = jsonData.optJSONObject("tracer");
          if (tracerData != null) {
            CellTracker trackerInstance = tracer.stateTracker;
            JSONObject trackerData = tracerData.optJSONObject("active");
            // updateState writes "record" only when a session existed, so a save made without a
            // session leaves nothing here, and the tracker keeps whatever session it already had.
            if (trackerData != null && trackerData.has("record")) {
              // Read saved record
              trackerInstance.session = new ReportBuilder(trackerInstance.measureProfile);
              ReportBuilder report = trackerInstance.session;
              JSONObject recordData = trackerData.optJSONObject("record");
              if (recordData != null) {
                // Fields are read with opt* defaults, so a missing boolean is false, a missing int
                // is 0 and a missing double is NaN rather than an exception.
                report.appFrom = TimeUtil.parseIso(recordData.optString("APP_FROM"));
                report.model = recordData.optString("MODEL");
                report.os = recordData.optString("OS");
                report.wifi5Ghz.value = recordData.optBoolean("WIFI5GHZ");
                report.smplStart = TimeUtil.parseIso(recordData.optString("SMPL_START"));
                report.smplEnd = TimeUtil.parseIso(recordData.optString("SMPL_END"));
                report.smplLat = recordData.optDouble("SMPL_LAT");
                report.smplLon = recordData.optDouble("SMPL_LON");
                report.homePlmn.set(recordData.optString("HMCC"), recordData.optString("HMNC"));
                // Cleared first so that restored samples are the only ones in the new report.
                report.samples.clear();
                JSONArray samplesData = recordData.optJSONArray("SMPL_MEAS");
                if (samplesData != null) {
                  for (int i = 0; i < samplesData.length(); i++) {
                    JSONObject sampleData = samplesData.optJSONObject(i);
                    CellSample sample = new CellSample();
                    // A null or non-object entry in SMPL_MEAS still produces a blank CellSample,
                    // which is put into samples under its default cellId.
                    if (sampleData != null) {
                      sample.cellId = sampleData.optString("ID");
                      sample.speedMin = sampleData.optInt("SPEED_MIN");
                      sample.speedMax = sampleData.optInt("SPEED_MAX");
                      sample.roamingCounter.readJson(sampleData, "ROAMING");
                      sample.plmn.set(sampleData.optString("MCC"), sampleData.optString("MNC"));
                      OperatorInfo networkOperator = sample.netOperator;
                      networkOperator.name = null;
                      // isNull is true both for a missing key and for a JSON null, and either
                      // leaves name null. The text "null" in any case, such as "NULL", is also
                      // turned into null, while "Acme" is kept as is.
                      if (!sampleData.isNull("NET_OPERATOR")) {
                        String operatorName = sampleData.optString("NET_OPERATOR");
                        if (operatorName.equalsIgnoreCase("null")) {
                          operatorName = null;
                        }
                        networkOperator.name = operatorName;
                      }
                      sample.volteCounter.readJson(sampleData, "VOLTE_AVA");
                      sample.netCounter.readJson(sampleData, "NET");
                      sample.cidCounter.readJson(sampleData, "CID");
                      sample.rncCounter.readJson(sampleData, "RNC");
                      sample.lacCounter.readJson(sampleData, "LAC");
                      sample.tacCounter.readJson(sampleData, "TAC");
                      sample.pscCounter.readJson(sampleData, "PSC");
                      sample.pciCounter.readJson(sampleData, "PCI");
                      sample.arfcnCounter.readJson(sampleData, "ARFCN");
                      sample.visCounter.readJson(sampleData, "VIS");
                      sample.wifiCounter.readJson(sampleData, "WIFI");
                      sample.lossState.readJson(sampleData, "LOSS");
                      sample.speedSampler.readJson(sampleData, "SPEED");
                      sample.smartMode.readJson(sampleData, "SMART_MODE");
                      sample.smartState.readJson(sampleData, "SMART_STATE");
                      sample.qposNetCounter.readJson(sampleData, "QPOS_NET");
                      sample.qposGpsCounter.readJson(sampleData, "QPOS_GPS");
                      sample.typeCounter.readJson(sampleData, "TYPE");
                      sample.stateCounter.readJson(sampleData, "STATE");
                      sample.callEvents.readJson(sampleData, "CALL_EVENTS");
                      sample.dataDlrUsr.readJson(sampleData, "DATA_DLR_USR");
                      sample.dataDlrCnl.readJson(sampleData, "DATA_DLR_CNL");
                      sample.dataDlrMax.readJson(sampleData, "DATA_DLR_MAX");
                      sample.dataUlrUsr.readJson(sampleData, "DATA_ULR_USR");
                      sample.dataUlrCnl.readJson(sampleData, "DATA_ULR_CNL");
                      sample.dataUlrMax.readJson(sampleData, "DATA_ULR_MAX");
                      sample.dataDlv.readJson(sampleData, "DATA_DLV");
                      sample.dataUlv.readJson(sampleData, "DATA_ULV");
                      sample.wifiDataDlrUsr.readJson(sampleData, "WIFI_DATA_DLR_USR");
                      sample.wifiDataDlrCnl.readJson(sampleData, "WIFI_DATA_DLR_CNL");
                      sample.wifiDataDlrMax.readJson(sampleData, "WIFI_DATA_DLR_MAX");
                      sample.wifiDataUlrUsr.readJson(sampleData, "WIFI_DATA_ULR_USR");
                      sample.wifiDataUlrCnl.readJson(sampleData, "WIFI_DATA_ULR_CNL");
                      sample.wifiDataUlrMax.readJson(sampleData, "WIFI_DATA_ULR_MAX");
                      sample.wifiDataDlv.readJson(sampleData, "WIFI_DATA_DLV");
                      sample.wifiDataUlv.readJson(sampleData, "WIFI_DATA_ULV");
                      sample.gRssi.readJson(sampleData, "G_RSSI");
                      sample.gBer.readJson(sampleData, "G_BER");
                      sample.wRscp.readJson(sampleData, "W_RSCP");
                      sample.wEcio.readJson(sampleData, "W_ECIO");
                      sample.lRsrp.readJson(sampleData, "L_RSRP");
                      sample.lRsrq.readJson(sampleData, "L_RSRQ");
                      sample.lCqi.readJson(sampleData, "L_CQI");
                      sample.lSnr.readJson(sampleData, "L_SNR");
                      sample.bDom.readJson(sampleData, "B_DOM");
                      sample.fb.readJson(sampleData, "FB");
                      sample.fbPing.readJson(sampleData, "FB_PING");
                      sample.fbDnld.readJson(sampleData, "FB_DNLD");
                      sample.fbUpld.readJson(sampleData, "FB_UPLD");
                      WifiSampleSet wifiInfo = sample.wifiSamples;
                      // WIFI_INFO is optional; without it the sample keeps the default Wi-Fi
                      // sample set.
                      JSONObject wifiData = sampleData.optJSONObject("WIFI_INFO");
                      if (wifiData != null) {
                        wifiInfo.state.readJson(wifiData, "STATE");
                        wifiInfo.bssid.readJson(wifiData, "BSSID");
                        wifiInfo.ssid.readJson(wifiData, "SSID");
                        wifiInfo.netId.readJson(wifiData, "NET_ID");
                        wifiInfo.rssi.readJson(wifiData, "RSSI");
                        wifiInfo.freq.readJson(wifiData, "FREQ");
                        wifiInfo.channel.readJson(wifiData, "CHANNEL");
                        wifiInfo.bandwidth.readJson(wifiData, "BW");
                        wifiInfo.linkSpeed.readJson(wifiData, "L_SPEED");
                        wifiInfo.provType.readJson(wifiData, "PROV_TYPE");
                      }
                    }
                    // Samples are keyed by cellId, which is read from "ID" before this line.
                    report.samples.put(sample.cellId, sample);
                  }
                }
              }
              // Called once per restored record, after every sample has been added.
              trackerInstance.onRecordRestored();
            }
          }
        }
      }
      catch (Exception e) {
        // Any exception aborts the rest of the restore, but start() continues, so measurement
        // still begins with whatever was restored up to that point.
        Logger.exception("Exception: %s", e.getMessage());
      }
    }

    // Set start flag
    started = true;

    // Start measurements
    profileTracer.running = true;
    profileTracer.profileTimer.start();

    tracer.running = true;
    // The monitor's startup steps run here and only when it is not already enabled, so the two
    // receivers are not registered a second time.
    WifiMonitor wifiMonitor = tracer.stateTracker.wifiMonitor;
    if (!wifiMonitor.enabled) {
      WifiManager wifiManager = wifiMonitor.wifiManager;
      if (wifiManager != null) {
        wifiMonitor.wifiState = wifiManager.getWifiState();
      }
      else {
        wifiMonitor.wifiState = WifiManager.WIFI_STATE_UNKNOWN;
      }
      NetworkInfo activeNetworkInfo = wifiMonitor.connectivityManager.getActiveNetworkInfo();
      // true only when the active network is Wi-Fi and connected; no active network counts as not
      // connected.
      wifiMonitor.connected = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected();
      // Stores the device-wide totals at the moment of start.
      wifiMonitor.lastRxBytes = TrafficStats.getTotalRxBytes();
      wifiMonitor.lastTxBytes = TrafficStats.getTotalTxBytes();
      try {
        // Each registration has its own try block, so a failure on the first still lets the second
        // register; enabled is set below either way.
        wifiMonitor.context.registerReceiver(wifiMonitor.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
      }
      catch (Exception e) {
        Logger.exception("Exception: %s", e.getMessage());
      }
      try {
        wifiMonitor.context.registerReceiver(wifiMonitor.wifiStateReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
      }
      catch (Exception e) {
        Logger.exception("Exception: %s", e.getMessage());
      }
      wifiMonitor.enabled = true;
    }
    tracer.flushTimer.start();
    // The poll timer is only started on API 24 (N) and above, yet stop() stops it on every
    // version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      tracer.pollTimer.start();
    }
    try {
      // Service state, cell location, call state, data connection, data activity and signal strengths
      tracer.telephonyManager.listen(tracer.phoneListener, 497);
    }
    catch (SecurityException e) {
      Logger.exception("Exception: %s", e.getMessage());
    }
  }
  
  /**
   * prefsCommit must run first: updateState and updatePrefs both return early once started is
   * false, so moving it after the reset would lose the last snapshot.
   */
  public final void stop() {
    if (!started)
      return;
    Logger.debug("Stop valbelor");

    // Save state to preferences
    prefsCommit();

    // Stop measurements
    profileTracer.profileTimer.stop();
    profileTracer.running = false;

    tracer.running = false;
    CellTracker trackerInstance = tracer.stateTracker;
    // The tracker's session, network data and sampler state are cleared here, so the next start()
    // depends on the saved JSON for any pending report.
    trackerInstance.networkProfile = null;
    trackerInstance.homePlmn.clear();
    trackerInstance.operatorKey.clear();
    trackerInstance.serviceState = Integer.MAX_VALUE;
    trackerInstance.callState = Integer.MAX_VALUE;
    trackerInstance.dataState = Integer.MAX_VALUE;
    trackerInstance.trafficSampler.stop();
    trackerInstance.signalSample.counters.reset();
    trackerInstance.wifiSample.snapshot.reset();
    trackerInstance.resetCurrent();
    trackerInstance.timer.stop();
    // The session was already written by prefsCommit above, so clearing it loses nothing that was
    // saved.
    trackerInstance.session = null;
    CallQualityMonitor callMonitor = trackerInstance.qualityMonitor;
    callMonitor.enabled = false;
    callMonitor.timer.stop();
    WifiMonitor wifiMonitor = trackerInstance.wifiMonitor;
    // Unregisters only if start() enabled the monitor. Each call has its own try block, so a
    // receiver that never registered only logs an exception.
    if (wifiMonitor.enabled) {
      wifiMonitor.enabled = false;
      wifiMonitor.trafficTimer.stop();
      try {
        wifiMonitor.context.unregisterReceiver(wifiMonitor.connectivityReceiver);
      }
      catch (Exception e) {
        Logger.exception("Exception: %s", e.getMessage());
      }
      try {
        wifiMonitor.context.unregisterReceiver(wifiMonitor.wifiStateReceiver);
      }
      catch (Exception e) {
        Logger.exception("Exception: %s", e.getMessage());
      }
    }
    tracer.flushTimer.stop();
    tracer.pollTimer.stop();
    try {
      // Passing 0 as the event mask to TelephonyManager.listen removes every event subscription of
      // this listener.
      tracer.telephonyManager.listen(tracer.phoneListener, 0);
    }
    catch (SecurityException e) {
      Logger.exception("Exception: %s", e.getMessage());
    }
    tracer.cellLocation = null;

    // Reset running flag
    started = false;
  }

  /**
   * Prepare valbelor state for further save with an updatePrefs call
   */
  public final void updateState() {
    // Builds the JSON read by start(): push_time, both timer durations, and tracer.active.record
    // when a session exists. It only queues the string, and updatePrefs must follow to write it.
    if (prefs == null)
      return;
    if (!started)
      return;

    // If serialization throws, EMPTY_JSON is queued, which replaces the saved state, so the next
    // start() restores only the default timer durations.
    String json = JsonUtil.EMPTY_JSON;
    try {
      JSONObject jsonData = new JSONObject();

      // Timer state storage
      JsonUtil.putLong(jsonData, "push_time", TimeUtil.currentTime());
      JsonUtil.putLong(jsonData, "timer_profile", profileTracer.profileTimer.duration);
      JsonUtil.putLong(jsonData, "timer_tracer", tracer.flushTimer.duration);

      JSONObject tracerData = new JSONObject();

      CellTracker trackerInstance = tracer.stateTracker;
      JSONObject trackerData = new JSONObject();

      // When the session is null, "active" is saved as an empty object, which start() treats as
      // having nothing to restore.
      if (trackerInstance.session != null)
        JsonUtil.putObject(trackerData, "record", trackerInstance.session.toJson());

      JsonUtil.putObject(tracerData, "active", trackerData);
      JsonUtil.putObject(jsonData, "tracer", tracerData);

      json = JsonUtil.toJsonString(jsonData);
    }
    catch (Exception e) {
      Logger.exception("Exception: %s", e.getMessage());
    }
    prefsEditor.putString("ValbeLor", json);
  }
  
  /**
   * Commit changes to preferences.
   * 
   */
  public final void prefsCommit() {
    // This order is needed, since state queued after apply() would not be written until the next
    // updatePrefs.
    updateState();
    updatePrefs();
  }

  /**
   * Apply queued changes and save them to preferences.
   * 
   */
  public final void updatePrefs() {
    // Besides the state snapshot, this also writes any profile string queued by updateConfig.
    // apply() stores the change in memory at once and writes it to disk in the background.
    if (prefsEditor == null)
      return;
    if (!started)
      return;
    prefsEditor.apply();
  }

  @Override
  public final String toString() {
    // Yields, for example, "ValbeLor[started=true]".
    return ValbeLor.class.getSimpleName() + "[started=" + started + "]";
  }
}
