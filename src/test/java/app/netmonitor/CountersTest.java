/*
 * Checks that RadioTechCodec totals the time spent on each network type across the main-looper
 * clock, and that its JSON form survives a write and read. Unknown keys are dropped when read. It
 * also checks that DataCounter only counts transfers at or above its minimum value.
 */
package app.netmonitor;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {
    @Test
    public void clearEndsOnlyTheCurrentValueAndReadJsonUndoesWriteTo() throws Exception {
        RadioTechCodec type = new RadioTechCodec();
        type.applyStep(TelephonyManager.NETWORK_TYPE_LTE);
        // LTE runs for three seconds before clear().
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        type.clear();
        // These five seconds come after clear() and are not counted.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        type.applyStep(TelephonyManager.NETWORK_TYPE_LTE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A value with no type name ends the second LTE stretch, so LTE totals 3000 + 2000 = 5000
        // ms.
        type.applyStep(Integer.MAX_VALUE);
        JSONObject json = new JSONObject();
        type.writeTo(json, "TYPE");
        assertEquals(5000, json.getJSONObject("TYPE").getLong("LTE"));

        // Adds a key that names no type, to show readJson skips it: the JSON written again holds
        // LTE alone.
        json.getJSONObject("TYPE").put("?", 7);
        RadioTechCodec restored = new RadioTechCodec();
        restored.readJson(json, "TYPE");
        JSONObject again = new JSONObject();
        restored.writeTo(again, "TYPE");
        assertEquals("{\"LTE\":5000}", again.getJSONObject("TYPE").toString());

        // Rates below the minimum are not counted; others go to their rounded-up Kbyte step.
        DataCounter rate = new DataCounter((byte) 0);
        rate.minValue = 4096;
        // A 1024 transfer is below the minimum of 4096 and leaves the totals empty.
        rate.addTransfer(1024, 1000);
        rate.addTransfer(150 * 1024, 2000);
        // 150 × 1024 = 153600 is put under the step 200, with its 2000 as the total.
        assertEquals("{200=2000}", rate.totals.toString());
    }
}
