/*
 * Collects cell, Wi-Fi, call and data-traffic readings into ReportBuilder reports, one per time
 * window, split into CellSample entries per serving cell or service state and speed band.
 * Telephony and Wi-Fi callbacks update the shared fields (service state, operator and home PLMN,
 * signalSample, call and data state). They then call update or changeState before writing into
 * activeState, so a finished window is closed and the right sample chosen first. isReady decides
 * whether readings may be recorded at all; updateSession opens a report once location is valid and
 * picks or creates the sample; closeSession hands the report to onSessionEnd. Anonymous subclasses
 * of CountdownTimer, CallQualityMonitor, WifiMonitor and TrafficSampler route their events back
 * into these methods.
 */
package app.netmonitor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import app.valbelor.TraceEvent;
import app.util.CountdownTimer;
import app.util.ReflectUtil;
import app.util.TimeUtil;

import com.obletia.smartposition.SmartLocation;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class CellTracker {
    public final TelephonyManager telephonyManager;
    public final MeasureProfile measureProfile;
    public final Context context;

    public final String model;
    public final String osVersion;

    public WifiMonitor wifiMonitor;
    public final CountdownTimer timer;

    /**
     * Chosen by lookupProfile from the SIM's home PLMN. Its windowMs sets the report length, and
     * null blocks isReady and closes any open report.
     */
    public MeasureProfile.NetworkProfile networkProfile;
    /**
     * The open report. Its smplStart and smplEnd bound the window, and update closes it once the
     * clock leaves that range.
     */
    public ReportBuilder session;
    /**
     * The sample in session.samples that current readings go to. It is null while not ready, after
     * resetCurrent, or before updateSession picks one.
     */
    public CellSample activeState;
    /**
     * homePlmn is read from the SIM operator, and operatorKey from the serving network's numeric
     * operator.
     */
    public final Plmn homePlmn = new Plmn();
    public final Plmn operatorKey = new Plmn();
    /**
     * Integer.MAX_VALUE matches no ServiceState value, so isReady stays false until
     * updateServiceState runs.
     */
    public int serviceState = Integer.MAX_VALUE;
    public int minSpeed, maxSpeed;
    public int callState = Integer.MAX_VALUE;
    public int dataState = Integer.MAX_VALUE;
    public boolean roaming = false;
    public final TrafficSampler trafficSampler;
    public final CallQualityMonitor qualityMonitor;

    public final SmartLocation locationSensor = new SmartLocation();
    public final SignalSample signalSample = new SignalSample();
    /**
     * The latest Wi-Fi snapshot, filled by onWifiManager. It is kept between samples and applied
     * when Wi-Fi connects or a sample is picked.
     */
    public final SnapshotHolder wifiSample = new SnapshotHolder();
    /**
     * null means unknown. The value is copied into each new report.
     */
    public Boolean is5GhzSupported = null;

    public abstract void onSessionEnd(ReportBuilder rep);

    public abstract void onQuality(TraceEvent type);

    public abstract void onDownloadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample netType);

    public abstract void onUploadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample netType);

    public final void update() {
        if (!isReady()) {
            return;
        }

        final long currentTime = TimeUtil.currentTime();

        // Example: for a window [120000, 180000) and a clock at 150000, the timer is set to fire
        // after 30000. At 180000 or later the report is closed and updateSession opens the next
        // window.
        if (session != null && currentTime >= session.smplEnd) {
            closeSession();
        }

        // A clock earlier than smplStart, as after a time change, also ends the report.
        if (session != null && currentTime < session.smplStart) {
            closeSession();
        }

        if (session != null) {
            timer.startWithDuration(session.smplEnd - currentTime);
        } else {
            updateSession();
        }
    }

    public final boolean isReady() {
        // In service, readiness needs a cell profile, a complete operator, a network type and
        // a cell id. Emergency-only drops the radio readings, and out of service needs only the
        // profile. Any other state is never ready.
        boolean ready = serviceState == ServiceState.STATE_IN_SERVICE
                && networkProfile != null && operatorKey.isComplete()
                && signalSample.counters.networkType != Integer.MAX_VALUE
                && signalSample.counters.cid != Integer.MAX_VALUE;

        if (serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
            ready = networkProfile != null && operatorKey.isComplete();
        }

        if (serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
            ready = networkProfile != null;
        }

        // Losing readiness ends the current visit, so callers that test activeState afterwards
        // write nothing.
        if (!ready && activeState != null) {
            resetCurrent();
        }

        return ready;
    }

    public CellTracker(Context ctx, MeasureConfig config, MeasureProfile profile, TelephonyManager manager) {
        this.context = ctx;

        // -1 marks the speed band as not yet known. It still appears in keys as "(-1--1)".
        minSpeed = -1;
        maxSpeed = -1;

        model = Build.MODEL;
        // For SDK level 30 this gives "ANDROID_30".
        osVersion = "ANDROID_" + Build.VERSION.SDK_INT;

        telephonyManager = manager;
        measureProfile = profile;

        // Fires at smplEnd so update can close the report even when no other event arrives.
        timer = new CountdownTimer() {
            @Override
            public final void onFinish() {
                update();
            }
        };

        qualityMonitor = new CallQualityMonitor() {
            @Override
            public final void onBadQuality(final TraceEvent type) {
                // Each call event goes to onQuality, then update, then into the current sample's
                // callEvents by its code. Events therefore land in the sample that is current when
                // they happen.
                CellTracker.this.onQuality(type);

                update();
                if (isReady() && activeState != null) {
                    activeState.callEvents.applyStep(type.code);
                }
            }
        };

        wifiMonitor = new WifiMonitor(ctx) {
            @Override
            public final void onTraffic(int state, TrafficSampler.Sample type) {
                setTrafficState(state, type);
            }

            @Override
            public final void onConnectionChanged(boolean connected) {
                update();

                // On connect, the sample's Wi-Fi time starts, it takes the last snapshot, and 5
                // GHz support is queried again; that support stays null below Lollipop or without
                // a WifiManager. On disconnect, Wi-Fi time stops and the Wi-Fi samples reset.
                if (activeState != null) {
                    if (connected) {
                        activeState.wifiCounter.start();
                        activeState.wifiSamples.apply(wifiSample.snapshot);

                        is5GhzSupported = null;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            WifiManager wm =
                                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                            if (wm != null) {
                                is5GhzSupported = wm.is5GHzBandSupported();
                            }
                        }
                    } else {
                        activeState.wifiCounter.stop();
                        activeState.wifiSamples.reset();
                    }
                }
            }

            @Override
            public final void onWifiState(int state) {
                update();

                if (isReady() && activeState != null) {
                    activeState.wifiSamples.state.applyStep(state);
                }
            }

            @Override
            public final void onWifiManager(WifiManager wifiManager) {
                update();

                if (wifiSample != null) {
                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    final List<ScanResult> wifiList = wifiManager.getScanResults();
                    final List<WifiConfiguration> configuredWifiList = wifiManager.getConfiguredNetworks();
                    String ssid, bssid;
                    int rssi, channel, networkId, frequency, linkSpeed, channelWidth;
                    Boolean isHomeProviderNetwork = null;
                    // Each value the platform reports as unavailable becomes Integer.MAX_VALUE, or
                    // an empty string for text, before it is stored in the snapshot.
                    if (wifiInfo != null) {
                        bssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
                        wifiSample.snapshot.bssidValue = bssid;

                        ssid = wifiInfo.getSSID() == null || wifiInfo.getSSID().equals("<unknown ssid>") ? "" : wifiInfo.getSSID();

                        // Strip the quotes around the SSID
                        ssid = ssid.replace("\"", "");
                        wifiSample.snapshot.ssidValue = ssid;

                        networkId = wifiInfo.getNetworkId();
                        wifiSample.snapshot.netId = networkId < 0 ? Integer.MAX_VALUE : networkId;

                        // -127 is reported when there is no valid RSSI
                        rssi = wifiInfo.getRssi();
                        rssi = rssi == -127 ? Integer.MAX_VALUE : rssi;
                        wifiSample.snapshot.rssi = rssi;

                        frequency = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? wifiInfo.getFrequency() : Integer.MAX_VALUE;
                        frequency = frequency > 0 ? frequency : Integer.MAX_VALUE;

                        if (frequency != Integer.MAX_VALUE) {
                            // The channel comes from the frequency. 2484 is channel 14; lower
                            // frequencies give (f - 2407) / 5, so 2437 gives 6; higher ones give f
                            // / 5 - 1000, so 5180 gives 36.
                            if (frequency == 2484) {
                                channel = 14;
                            } else if (frequency < 2484) {
                                channel = (frequency - 2407) / 5;
                            } else {
                                channel = frequency / 5 - 1000;
                            }
                        } else {
                            channel = Integer.MAX_VALUE;
                        }

                        wifiSample.snapshot.freq = frequency;
                        wifiSample.snapshot.channel = channel;

                        linkSpeed = wifiInfo.getLinkSpeed();
                        linkSpeed = linkSpeed < 0 ? Integer.MAX_VALUE : linkSpeed;
                        wifiSample.snapshot.linkSpeed = linkSpeed;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            channelWidth = Integer.MAX_VALUE;
                            // The width comes by reflection from the scan result with the
                            // connected BSSID. The last match wins, and no match leaves
                            // Integer.MAX_VALUE.
                            for (final ScanResult w : wifiList) {
                                if (w.BSSID.equals(bssid)) {
                                    channelWidth = ReflectUtil.getIntField(w, "channelWidth");
                                }
                            }
                        } else {
                            channelWidth = Integer.MAX_VALUE;
                        }
                        channelWidth = channelWidth < 0 ? Integer.MAX_VALUE : channelWidth;

                        wifiSample.snapshot.bandwidth = channelWidth;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (configuredWifiList != null && configuredWifiList.size() > 0) {
                                for (final WifiConfiguration w : configuredWifiList) {
                                    if (networkId == w.networkId) {
                                        isHomeProviderNetwork = ReflectUtil.getBooleanField(w, "isHomeProviderNetwork");
                                    }
                                }
                            }
                        }

                        // The result is "HOME" or "ROAMING" from the configured network whose id
                        // matches, or an empty string when no value was found, which includes
                        // every level below Android O.
                        wifiSample.snapshot.provType = isHomeProviderNetwork != null ? (isHomeProviderNetwork ? "HOME" : "ROAMING") : "";
                    }

                    // Otherwise the snapshot waits in wifiSample and is applied on the next
                    // connect or updateSession.
                    if (isReady() && activeState != null) {
                        activeState.wifiSamples.apply(wifiSample.snapshot);
                    }
                }
            }
        };

        trafficSampler = new TrafficSampler() {
            @Override
            public final void onDownloadRates(
                    long userRate,
                    long channelRate,
                    long peakRate,
                    long samples,
                    long elapsed,
                    Sample type
            ) {
                // Each batch goes first to the subclass, then into the current sample through
                // recordTraffic.
                CellTracker.this.onDownloadRates(userRate, channelRate, peakRate, type);
                // 1 marks download rates and 2 upload rates. recordTraffic routes the
                // two to different counters.
                recordTraffic(
                        CellTracker.this,
                        1,
                        userRate,
                        channelRate,
                        peakRate,
                        samples,
                        elapsed,
                        type
                );
            }

            @Override
            public final void onUploadRates(
                    long userRate,
                    long channelRate,
                    long peakRate,
                    long samples,
                    long elapsed,
                    Sample type
            ) {
                CellTracker.this.onUploadRates(userRate, channelRate, peakRate, type);
                recordTraffic(
                        CellTracker.this,
                        2,
                        userRate,
                        channelRate,
                        peakRate,
                        samples,
                        elapsed,
                        type
                );
            }
        };
    }

    public final void updateSession() {
        if (!isReady())
            return;

        // Opens a session only when locationSensor.isValid() is true. The start position comes from the
        // same sensor.
        if (session == null && locationSensor.isValid()) {
            final long time = TimeUtil.currentTime();

            final long window = networkProfile.windowMs;
            // Windows are aligned to multiples of windowMs. At time 125000 with a window of 60000,
            // smplStart is 120000 and smplEnd 180000.
            final long smplStart = time - (time % window);

            session = new ReportBuilder(measureProfile);

            session.homePlmn.copyFrom(homePlmn);
            session.appFrom = measureProfile.installTime;
            session.model = model;
            session.os = osVersion;
            session.wifi5Ghz.value = is5GhzSupported;
            session.smplStart = smplStart;
            session.smplEnd = session.smplStart + window;
            session.smplLat = locationSensor.getLatitude();
            session.smplLon = locationSensor.getLongitude();
            session.homePlmn.copyFrom(homePlmn);

            // Cleared so the sample is looked up in the new report's map below rather than carried
            // over from the old one.
            activeState = null;

            timer.startWithDuration(session.smplEnd - TimeUtil.currentTime());
        }

        if (session == null)
            return;
        if (!locationSensor.isValid())
            return;

        String key;

        if (serviceState == ServiceState.STATE_IN_SERVICE) {
            // The key comes from KeyFactory for the serving operator and radio counters, with the
            // speed band appended, so each cell and band gets its own sample within a report.
            key = buildKey(KeyFactory.build(operatorKey, signalSample.counters));

            activeState = session.samples.get(key);
            // Cell ids, operator, roaming and operator name are set only when the sample is
            // created. The counters after this block update on every call.
            if (activeState == null) {
                activeState = createState(key);
                activeState.roamingCounter.value = this.roaming;
                activeState.plmn.copyFrom(operatorKey);

                final OperatorInfo netInfo = activeState.netOperator;
                String currOperator = telephonyManager.getNetworkOperatorName();

                // Only an empty operator name is skipped
                boolean validOperator = currOperator == null || !currOperator.isEmpty();
                if (validOperator) {
                    netInfo.name = currOperator;
                }

                activeState.cidCounter.applyStep(signalSample.counters.cid);
                activeState.rncCounter.applyStep(signalSample.counters.rnc);
                activeState.lacCounter.applyStep(signalSample.counters.lac);
                activeState.tacCounter.applyStep(signalSample.counters.tac);
                activeState.pscCounter.applyStep(signalSample.counters.psc);
                activeState.pciCounter.applyStep(signalSample.counters.pci);

                // cellId equals the key given to createState, so later lookups find this sample.
                session.samples.put(activeState.cellId, activeState);
            }

            activeState.arfcnCounter.applyStep(signalSample.counters.arfcn);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // VoLTE availability is read by reflection from Android N on.
                activeState.volteCounter.value = ReflectUtil.invokeBooleanMethod(telephonyManager, "isVolteAvailable");
            }

            applyLevelFlags();

            activeState.typeCounter.applyStep(signalSample.counters.typeCode);

            activeState.stateCounter.update(callState, dataState);
        }

        if (serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
            // Out-of-service samples are keyed by the speed band like in-service ones, for example
            // "$OUT_OF_SERVICE$.(5-42)".
            key = buildKey("$OUT_OF_SERVICE$");

            activeState = session.samples.get(key);

            if (activeState == null) {
                activeState = createState(key);

                session.samples.put(activeState.cellId, activeState);
            }
        }

        // Emergency-only samples also record call and data state; out-of-service ones do not.
        if (serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
            key = buildKey("$EMERGENCY_ONLY$");

            activeState = session.samples.get(key);

            if (activeState == null) {
                activeState = createState(key);

                session.samples.put(activeState.cellId, activeState);
            }

            activeState.stateCounter.update(callState, dataState);
        }

        // For any chosen sample, the visit timer starts and the location feeds the speed and
        // position counters. Wi-Fi time resumes only if Wi-Fi is currently connected.
        if (activeState != null) {
            activeState.visCounter.start();
            activeState.speedSampler.onLocation(locationSensor);
            activeState.qposNetCounter.onLocation(locationSensor);
            activeState.qposGpsCounter.onLocation(locationSensor);

            if (wifiMonitor.connected) {
                activeState.wifiCounter.start();
                activeState.wifiSamples.apply(wifiSample.snapshot);
            }

            activeState.wifiSamples.state.applyStep(wifiMonitor.wifiState);
        }
    }

    public final void closeSession() {
        // resetCurrent runs first, so the active sample's visit and Wi-Fi timers are stopped
        // before the report goes to onSessionEnd. session is then null, so the next update opens a
        // new window.
        resetCurrent();

        if (session != null) {
            timer.stop();
            onSessionEnd(session);
            session = null;
        }
    }

    /**
     * Stops the visit and Wi-Fi timers, clears the per-visit state of the speed, position, type,
     * state, rate, radio and Wi-Fi counters, and drops activeState. The CellSample itself stays in
     * session.samples, so a later visit with the same key reuses it.
     */
    public final void resetCurrent() {
        if (activeState == null)
            return;

        activeState.speedSampler.clear();
        activeState.speedSampler.clear();
        activeState.lossState.clear();
        activeState.qposNetCounter.clear();
        activeState.qposGpsCounter.clear();
        activeState.visCounter.stop();
        activeState.wifiCounter.stop();
        activeState.typeCounter.clear();
        activeState.stateCounter.clear();
        
        activeState.dataDlrCnl.clear();
        activeState.dataDlrMax.clear();
        activeState.dataDlrUsr.clear();
        activeState.dataUlrCnl.clear();
        activeState.dataUlrMax.clear();
        activeState.dataUlrUsr.clear();
        
        activeState.wifiDataDlrCnl.clear();
        activeState.wifiDataDlrMax.clear();
        activeState.wifiDataDlrUsr.clear();
        activeState.wifiDataUlrCnl.clear();
        activeState.wifiDataUlrMax.clear();
        activeState.wifiDataUlrUsr.clear();
        
        activeState.gRssi.clear();
        activeState.gBer.clear();
        activeState.wRscp.clear();
        activeState.wEcio.clear();
        activeState.lRsrp.clear();
        activeState.lRsrq.clear();
        activeState.lCqi.clear();
        activeState.lSnr.clear();
        activeState.bDom.clear();

        activeState.wifiSamples.state.clear();
        activeState.wifiSamples.reset();

        activeState = null;
    }

    public final void setTrafficState(int state, TrafficSampler.Sample type) {
        // Sampling runs only while there is data activity. DATA_ACTIVITY_NONE stops a running
        // sampler, and any other activity starts a stopped one with fresh meters.
        if (trafficSampler.started && state == TelephonyManager.DATA_ACTIVITY_NONE)
            trafficSampler.stop();

        if (!trafficSampler.started && state != TelephonyManager.DATA_ACTIVITY_NONE) {

            // currentSample is set only when sampling starts. A change of Sample type while it
            // runs keeps the earlier type until the next stop.
            trafficSampler.currentSample = type;

            if (!trafficSampler.started) {
                trafficSampler.started = true;
                trafficSampler.rxMeter.clear();
                trafficSampler.txMeter.clear();
                trafficSampler.sampler.start();
                trafficSampler.resetTimer.start();
                trafficSampler.resetTimer.finish();
            }
        }
    }

    /**
     * With the speed band 5 to 42, the prefix "X" becomes "X.(5-42)".
     */
    public final String buildKey(String prefix) {
        return prefix +
                ".(" +
                minSpeed + "-" +
                maxSpeed +
                ")";
    }

    public final CellSample createState(String cellId) {
        // The sample keeps the speed band in force when it was created.
        CellSample state = new CellSample();

        state.cellId = cellId;

        state.speedMin = minSpeed;
        state.speedMax = maxSpeed;

        return state;
    }

    /**
     * The channel and peak rate minimums depend on networkType 1, 2 or 3. For any other value they
     * keep their earlier settings. dataDlrUsr and dataUlrUsr (user rate) always get 4.
     */
    public final void applyLevelFlags() {
        if (activeState == null)
            return;

        if (serviceState != ServiceState.STATE_IN_SERVICE)
            return;

        int active = signalSample.counters.networkType;
        // netCounter records networkType, and all six rate counters take it as their mode.
        activeState.netCounter.applyStep(active);

        activeState.dataDlrUsr.mode = active;
        activeState.dataDlrCnl.mode = active;
        activeState.dataDlrMax.mode = active;
        activeState.dataUlrUsr.mode = active;
        activeState.dataUlrCnl.mode = active;
        activeState.dataUlrMax.mode = active;

        activeState.dataDlrUsr.minValue = 4;
        activeState.dataUlrUsr.minValue = 4;

        if (active == 1) {
            activeState.dataDlrCnl.minValue = 16384;
            activeState.dataUlrCnl.minValue = 8192;
            activeState.dataDlrMax.minValue = 16384;
            activeState.dataUlrMax.minValue = 8192;
        }

        // Example: for networkType 2, the download channel and peak minimums become 131072 and the
        // upload ones 65536.
        if (active == 2) {
            activeState.dataDlrCnl.minValue = 131072;
            activeState.dataUlrCnl.minValue = 65536;
            activeState.dataDlrMax.minValue = 131072;
            activeState.dataUlrMax.minValue = 65536;
        }

        if (active == 3) {
            activeState.dataDlrCnl.minValue = 262144;
            activeState.dataUlrCnl.minValue = 131072;
            activeState.dataDlrMax.minValue = 262144;
            activeState.dataUlrMax.minValue = 131072;
        }
    }

    /**
     * The profile is looked up again only when networkChanged is true. Otherwise networkProfile stays
     * as it is.
     */
    public final void lookupProfile(boolean networkChanged) {
        // update runs before the profile changes, so an expired window is closed under the old
        // profile.
        update();
        if (networkChanged) {
            MeasureProfile.NetworkProfile profile = null;
            if (homePlmn.isComplete()) {
                // An exact match on the combined home PLMN wins. Otherwise patternProfiles is
                // tried in its iteration order.
                final String key = homePlmn.combined();
                profile = measureProfile.exactProfiles.get(key);
                if (profile == null) {
                    // Fall back to the first profile whose pattern matches the key
                    for (Map.Entry<String, MeasureProfile.NetworkProfile> entry : measureProfile.patternProfiles.entrySet()) {
                        if (Pattern.matches(entry.getKey(), key)) {
                            profile = entry.getValue();
                            break;
                        }
                    }
                }
            }
            networkProfile = profile;
        }
        // Having no profile, which includes an incomplete homePlmn, ends the session.
        if (networkProfile == null) {
            closeSession();
        }
    }

    public final SignalSample getSignal() {
        return signalSample;
    }

    public final Plmn getOp() {
        return operatorKey;
    }

    public final int getServiceState() {
        return serviceState;
    }

    public final CellSample getActiveState() {
        return activeState;
    }

    /**
     * Ends the current visit and starts the one of the current cell and state.
     */
    public final void changeState() {
        resetCurrent();
        update();
        if (activeState == null) {
            updateSession();
        }
    }

    /**
     * The network operator, roaming and the SIM's home operator, whose profile applies.
     */
    public final void updateServiceState(ServiceState state) {
        serviceState = state.getState();
        operatorKey.setCombined(state.getOperatorNumeric());
        roaming = state.getRoaming();
        // The home PLMN is read before and after the SIM query. The profile is looked up again
        // only if it changed or the previous value was null, as on the first call.
        final String home = homePlmn.combined();
        homePlmn.setCombined(telephonyManager.getSimOperator());
        lookupProfile(home == null || !home.equals(homePlmn.combined()));
        // changeState then ends the visit and picks the sample for the new state and operator.
        changeState();
    }

    public final void onTrafficStateChanged(int state, TrafficSampler.Sample sample) {
        setTrafficState(state, sample);
    }

    /**
     * state is a TelephonyManager.DATA_* value; 2 is connected.
     */
    public final void onDataConnectivityChanged(int state) {
        dataState = state;
        update();
        if (isReady() && activeState != null) {
            activeState.stateCounter.update(callState, dataState);
        }
    }

    /**
     * Off hook starts a call (START) and call-quality monitoring; idle after off hook ends it with
     * FAILURE_ABNORMALLY_SHORT when it lasted under 10 s, FAILURE_DROP when out of service, then END.
     */
    public final void onCallStateChanged(int state) {
        // previous lets the code act only on transitions rather than on repeated states.
        final int previous = callState;
        callState = state;
        update();
        if (isReady() && activeState != null) {
            activeState.stateCounter.update(callState, dataState);
        }

        if (state == TelephonyManager.CALL_STATE_OFFHOOK && previous != state) {
            // enabled is set first because evaluate returns at once while disabled. START goes
            // straight to onBadQuality, bypassing reportQuality, and evaluate uses the current
            // readings, so a call that starts in weak signal activates channels at once.
            qualityMonitor.enabled = true;
            qualityMonitor.startTime = TimeUtil.elapsedRealtime();
            qualityMonitor.onBadQuality(TraceEvent.START);
            qualityMonitor.evaluate(signalSample);
        }

        if (state == TelephonyManager.CALL_STATE_IDLE && previous == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Both channels are deactivated while enabled is still true, which credits their
            // running time; enabled is cleared last. A hang-up after 8000 gives
            // FAILURE_ABNORMALLY_SHORT even when out of service, one after 30000 while out of
            // service gives FAILURE_DROP, and END follows either way.
            for (int i = 0; i < qualityMonitor.channels.length; i++) {
                qualityMonitor.deactivate(i);
            }
            if (qualityMonitor.elapsedSinceStart() < 10000) {
                qualityMonitor.onBadQuality(TraceEvent.FAILURE_ABNORMALLY_SHORT);
            } else if (serviceState != ServiceState.STATE_IN_SERVICE) {
                qualityMonitor.onBadQuality(TraceEvent.FAILURE_DROP);
            }
            qualityMonitor.onBadQuality(TraceEvent.END);
            qualityMonitor.enabled = false;
        }
    }

    /**
     * The serving cell's ids; a new cell during a call is a handover (HO_OUT, then HO_IN).
     */
    public final void onCellLocationChanged(CellLocation location) {
        // Only GsmCellLocation is handled; other types return without any change.
        if (!(location instanceof GsmCellLocation)) {
            return;
        }
        final GsmCellLocation gsm = (GsmCellLocation) location;
        final RadioSnapshot c = signalSample.counters;
        // Negative ids mean unknown and become Integer.MAX_VALUE.
        final int area = gsm.getLac() < 0 ? Integer.MAX_VALUE : gsm.getLac();
        final int id = gsm.getCid() < 0 ? Integer.MAX_VALUE : gsm.getCid();
        final int previous = c.cid;
        // On LTE the area code goes to tac, otherwise to lac.
        c.lac = c.isLte() ? Integer.MAX_VALUE : area;
        c.tac = c.isLte() ? area : Integer.MAX_VALUE;
        // On UMTS the cell id splits into RNC and cell. For example, 0x12345 gives rnc 1 and cid
        // 0x2345, that is 9029.
        c.rnc = c.isUmts() && id != Integer.MAX_VALUE ? id >> 16 : Integer.MAX_VALUE;
        c.cid = c.isUmts() && id != Integer.MAX_VALUE ? id & 0xffff : id;
        c.psc = c.isUmts() && gsm.getPsc() >= 0 ? gsm.getPsc() : Integer.MAX_VALUE;

        // A handover needs an active call, a known previous cell and a different new one. HO_OUT
        // is counted on the sample current before changeState, and HO_IN on the one current after
        // it.
        final boolean handover = qualityMonitor.enabled && previous != Integer.MAX_VALUE && previous != c.cid;
        if (handover) {
            qualityMonitor.onBadQuality(TraceEvent.HO_OUT);
        }
        changeState();
        if (handover) {
            qualityMonitor.onBadQuality(TraceEvent.HO_IN);
        }
    }

    /**
     * The radio (1 gsm, 2 umts, 3 lte) and its readings; they go to the current sample and to the
     * call-quality check.
     */
    public final void updateSignal(SignalStrength strength) {
        final RadioSnapshot c = signalSample.counters;
        final int previous = c.networkType;
        // Readings and type are reset so a radio missing from this SignalStrength keeps no old
        // values. Below Android R nothing is read, so networkType stays Integer.MAX_VALUE and an
        // in-service tracker is not ready.
        c.resetSignal();
        c.networkType = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If several cell types appear, the last one sets networkType.
            for (CellSignalStrength cell : strength.getCellSignalStrengths()) {
                if (cell instanceof CellSignalStrengthGsm) {
                    c.networkType = 1;
                    c.gsmRssi = cell.getDbm();
                    final int ber = ((CellSignalStrengthGsm) cell).getBitErrorRate();
                    // A bit error rate of 99 is treated as unknown.
                    c.gsmBer = ber == 99 ? Integer.MAX_VALUE : ber;
                } else if (cell instanceof CellSignalStrengthWcdma) {
                    c.networkType = 2;
                    c.wcdmaRscp = cell.getDbm();
                    final int ecno = ((CellSignalStrengthWcdma) cell).getEcNo();
                    // Ec/No is scaled by 10 to match the wcdmaEcio limits. -15 becomes -150, which
                    // meets the -150 limit in CallQualityMonitor, while -12 becomes -120 and does
                    // not.
                    c.wcdmaEcio = ecno == Integer.MAX_VALUE ? ecno : ecno * 10;
                } else if (cell instanceof CellSignalStrengthLte) {
                    final CellSignalStrengthLte lte = (CellSignalStrengthLte) cell;
                    c.networkType = 3;
                    c.lteRsrp = lte.getRsrp();
                    c.lteRsrq = lte.getRsrq();
                    c.lteSnr = lte.getRssnr();
                    c.lteCqi = lte.getCqi();
                }
            }
        }
        try {
            c.typeCode = telephonyManager.getDataNetworkType();
        } catch (SecurityException e) {
            c.typeCode = Integer.MAX_VALUE;
        }

        // A change of radio ends the visit and picks the sample for the new one. Otherwise update
        // only rolls the window if needed.
        if (previous != c.networkType) {
            changeState();
        } else {
            update();
        }
        if (isReady() && activeState != null) {
            activeState.gRssi.setValue(c.gsmRssi);
            activeState.gBer.setValue(c.gsmBer);
            activeState.wRscp.setValue(c.wcdmaRscp);
            activeState.wEcio.setValue(c.wcdmaEcio);
            activeState.lRsrp.setValue(c.lteRsrp);
            activeState.lRsrq.setValue(c.lteRsrq);
            activeState.lSnr.setValue(c.lteSnr);
            activeState.lCqi.setValue(c.lteCqi);
        }
        // Runs whether or not a sample is active; it does nothing unless a call has enabled the
        // monitor.
        qualityMonitor.evaluate(signalSample);
    }

    /**
     * A report restored from saved state: wake at the end of its window.
     */
    public final void onRecordRestored() {
        if (session != null) {
            // Math.max keeps a window already past from giving a negative duration.
            timer.startWithDuration(Math.max(0, session.smplEnd - TimeUtil.currentTime()));
        }
    }

    /**
     * Handles new traffic samples reported by TrafficSampler
     */
    @SuppressWarnings("Duplicates")
    public static void recordTraffic(
            CellTracker tracker,
            int direction,
            long userRate,
            long channelRate,
            long peakRate,
            long samples,
            long elapsed,
            TrafficSampler.Sample netType
    ) {
        // Each batch first rolls the window, so rates land in the current report's sample.
        tracker.update();
        if (tracker.isReady()) {
            // Only in-service samples take rates, and an elapsed of 0 or less drops the batch.
            if (tracker.serviceState == ServiceState.STATE_IN_SERVICE && tracker.activeState != null)
                if (elapsed > 0) {

                    // Every Sample other than MOBILE goes to the nonMobile counters. Direction 1
                    // fills the download counters and direction 2 the upload ones, as user, channel
                    // and peak rate.
                    if (netType == TrafficSampler.Sample.MOBILE) {
                        if (direction == 1) {
                            tracker.activeState.dataDlv.applyStep((int) samples);
                            tracker.activeState.dataDlrUsr.addTransfer((int) userRate, elapsed);
                            tracker.activeState.dataDlrCnl.addTransfer((int) channelRate, elapsed);
                            tracker.activeState.dataDlrMax.addTransfer((int) peakRate, elapsed);
                        }

                        if (direction == 2) {
                            tracker.activeState.dataUlv.applyStep((int) samples);
                            tracker.activeState.dataUlrUsr.addTransfer((int) userRate, elapsed);
                            tracker.activeState.dataUlrCnl.addTransfer((int) channelRate, elapsed);
                            tracker.activeState.dataUlrMax.addTransfer((int) peakRate, elapsed);
                        }
                    } else {
                        if (direction == 1) {
                            tracker.activeState.wifiDataDlv.applyStep((int) samples);
                            tracker.activeState.wifiDataDlrUsr.addTransfer((int) userRate, elapsed);
                            tracker.activeState.wifiDataDlrCnl.addTransfer((int) channelRate, elapsed);
                            tracker.activeState.wifiDataDlrMax.addTransfer((int) peakRate, elapsed);
                        }

                        if (direction == 2) {
                            tracker.activeState.wifiDataUlv.applyStep((int) samples);
                            tracker.activeState.wifiDataUlrUsr.addTransfer((int) userRate, elapsed);
                            tracker.activeState.wifiDataUlrCnl.addTransfer((int) channelRate, elapsed);
                            tracker.activeState.wifiDataUlrMax.addTransfer((int) peakRate, elapsed);
                        }
                    }
                }
        }
    }
}
