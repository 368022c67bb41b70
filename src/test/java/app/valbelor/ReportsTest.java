package app.valbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.netmonitor.CellRecord;
import app.netmonitor.ReportBuilder;
import app.util.TimeUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Test
    public void openReportIsSavedRestoredAndStoredWhenItsWindowCloses() throws Exception {
        ValbeLor valbeLor = Radio.start("reports");
        Radio.inService();
        Radio.lte(-95);
        Radio.cell(100, 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Radio.cell(100, 2);
        valbeLor.profileTracer.version = "v1";
        valbeLor.profileTracer.profile = Radio.PROFILE;
        valbeLor.profileTracer.updateConfig();
        valbeLor.stop();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("reports", Context.MODE_PRIVATE);
        JSONObject state = new JSONObject(prefs.getString("ValbeLor", "{}"));
        // Windows follow the wall clock, which the looper's clock does not move: restore the report with its
        // window already over.
        state.getJSONObject("tracer").getJSONObject("active").getJSONObject("record")
                .put("SMPL_END", TimeUtil.formatIso(TimeUtil.currentTime() - 1000));
        prefs.edit().putString("ValbeLor", state.toString()).commit();

        ValbeLor restored = new ValbeLor(RuntimeEnvironment.getApplication(), "reports");
        restored.start();
        assertEquals("v1", restored.profileTracer.version);
        assertNotNull(restored.profileTracer.exactProfiles.get("25001"));
        ReportBuilder report = restored.tracer.stateTracker.session;
        assertEquals(2, report.samples.size());

        // Past the window's end the next radio reading of the serving cell closes it into a stored record.
        Radio.inService();
        Radio.lte(-95);
        Radio.cell(100, 2);
        assertEquals(1, restored.tracer.recordStore.count());
        CellRecord record = restored.tracer.recordStore.takeOutput(5).get(0);
        JSONObject json = new JSONObject(record.json);
        assertEquals("250", json.getString("HMCC"));
        JSONArray samples = json.getJSONArray("SMPL_MEAS");
        assertEquals(2, samples.length());
        JSONObject first = samples.getJSONObject(0).getString("ID").contains(".1.") ? samples.getJSONObject(0) : samples.getJSONObject(1);
        assertTrue(first.getLong("VIS") >= 5000);
        assertEquals(1, first.getJSONObject("CID").getInt("1"));

        // State saved more than 12 hours ago is not restored.
        restored.stop();
        state.put("push_time", System.currentTimeMillis() - 13 * 3600 * 1000L);
        prefs.edit().putString("ValbeLor", state.toString()).commit();
        ValbeLor late = new ValbeLor(RuntimeEnvironment.getApplication(), "reports");
        late.start();
        assertNull(late.tracer.stateTracker.session);
    }
}
