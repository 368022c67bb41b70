/*
 * Checks that CellMonitor's flush removes stored records only when the gateway has taken them. Two
 * records are stored. A flush to a path the server lacks keeps both and sends nothing. A flush to
 * the right URL sends both and empties the store. Finishing flushTimer starts a flush, and
 * pendingFlush going back to null shows the flush has ended.
 */
package app.netmonitor;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.JsonUtil;
import app.valbelor.Radio;
import app.valbelor.ValbeLor;

import localserver.GatewayEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Test
    public void storedRecordsAreRemovedOnlyOnceTheGatewayTookThem() throws Exception {
        final ValbeLor valbeLor = Radio.start("upload");
        final CellMonitor monitor = valbeLor.tracer;
        // Two records, with sample ends of ten and twenty minutes.
        for (long end = 600000; end <= 1200000; end += 600000) {
            ReportBuilder report = new ReportBuilder(valbeLor.profileTracer);
            report.smplEnd = end;
            CellRecord record = new CellRecord();
            record.json = JsonUtil.toJsonString(report.toJson());
            monitor.recordStore.add(record);
        }
        // The local gateway's count of received reports is shared across tests, so only the change
        // from here is checked.
        int before = GatewayEndpoints.received.size();

        // A gateway that does not answer 200 takes nothing: the records stay for the next flush.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(valbeLor.config.context);
        String gateway = prefs.getString(MeasureConfig.GATEWAY_URL_KEY, null);
        // The URL is read from the preferences at flush time, so changing it here redirects the
        // next flush.
        prefs.edit().putString(MeasureConfig.GATEWAY_URL_KEY, gateway + "missing/").commit();
        // Finishing the timer starts the flush now, without waiting for its interval.
        monitor.flushTimer.finish();
        Radio.waitFor(() -> monitor.pendingFlush == null);
        assertEquals(2, monitor.recordStore.count());
        assertEquals(before, GatewayEndpoints.received.size());

        // With the real URL back, the same two records are sent and then removed.
        prefs.edit().putString(MeasureConfig.GATEWAY_URL_KEY, gateway).commit();
        monitor.flushTimer.finish();
        Radio.waitFor(() -> monitor.pendingFlush == null);
        assertEquals(0, monitor.recordStore.count());
        assertEquals(before + 2, GatewayEndpoints.received.size());
    }
}
