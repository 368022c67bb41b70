/*
 * Checks that CellMonitor's record store holds at most recordThreshold records, dropping the
 * oldest when full. Three ended sessions are fed in, and the test checks which record remains at
 * the head.
 */
package app.netmonitor;

import static org.junit.Assert.assertEquals;

import app.util.TimeUtil;
import app.valbelor.Radio;
import app.valbelor.ValbeLor;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
    @Test
    public void fullStoreDropsItsOldestRecord() throws Exception {
        ValbeLor valbeLor = Radio.start("store");
        CellMonitor monitor = valbeLor.tracer;
        // A limit of two, so the third session must push one record out.
        monitor.recordThreshold = 2;
        // Sessions start at 0, 60000 and 120000 ms, which gives each record its own APP_FROM.
        for (long start = 0; start < 3; start++) {
            ReportBuilder report = new ReportBuilder(valbeLor.profileTracer);
            report.appFrom = start * 60000;
            monitor.stateTracker.onSessionEnd(report);
        }
        assertEquals(2, monitor.recordStore.count());
        ArrayList<CellRecord> oldest = monitor.recordStore.takeOutput(1);
        // The oldest record left starts at 60000, so the one at 0 was the record dropped.
        assertEquals(TimeUtil.formatIso(60000), new JSONObject(oldest.get(0).json).getString("APP_FROM"));
    }
}
