package app.valbelor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.netmonitor.CallQualityMonitor;
import app.netmonitor.CellSample;
import app.netmonitor.TrafficSampler;

import com.obletia.smartposition.SmartLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallQualityTest {
    @Test
    public void callsGiveTraceEventsAndCallEventCodes() {
        ValbeLor valbeLor = Radio.start("calls");
        final List<TraceEvent> events = new ArrayList<>();
        valbeLor.listener = new TraceListener() {
            @Override public void onLocation(SmartLocation loc) {}
            @Override public void onEvent(TraceEvent ev) { events.add(ev); }
            @Override public void onDownloadRates(long a, long b, long c, TrafficSampler.Sample s) {}
            @Override public void onUploadRates(long a, long b, long c, TrafficSampler.Sample s) {}
        };
        Radio.inService();
        Radio.lte(-95);
        Radio.cell(100, 1);

        // A call in bad LTE coverage (RSRP -125 dBm) for 20 s.
        Radio.listener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        Radio.lte(-125);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Radio.listener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(Arrays.asList(TraceEvent.START, TraceEvent.BAD_QUAL, TraceEvent.BAD_QUAL, TraceEvent.END), events);

        // A call of 3 s is abnormally short.
        events.clear();
        Radio.listener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Radio.listener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(Arrays.asList(TraceEvent.START, TraceEvent.FAILURE_ABNORMALLY_SHORT, TraceEvent.END), events);

        CellSample sample = valbeLor.tracer.stateTracker.activeState;
        assertEquals(Long.valueOf(2), sample.callEvents.totals.get("BAD_QUAL"));
        assertEquals(Long.valueOf(2), sample.callEvents.totals.get("END"));
        assertEquals(Long.valueOf(1), sample.callEvents.totals.get("FAILURE_ABNORMALLY_SHORT"));
    }

    @Test
    public void voiceTimeCountsOnWhenTheDropChannelEnds() {
        final List<TraceEvent> reports = new ArrayList<>();
        CallQualityMonitor monitor = new CallQualityMonitor() {
            @Override public void onBadQuality(TraceEvent event) { reports.add(event); }
        };
        monitor.enabled = true;
        monitor.startTime = SystemClock.elapsedRealtime() - 20000;
        monitor.activate(0);
        monitor.activate(1);
        monitor.deactivate(0);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(TraceEvent.BAD_QUAL), reports);
    }
}
