/*
 * Tests ServiceHandler's battery-driven duty cycle with fake sticky battery broadcasts under
 * Robolectric. On discharge at 50%, smart positioning ends up OFF within a minute, and charging at
 * 95% turns it back on. The handler also saves its smart-position state to preferences again and
 * again, which the test checks by clearing the preferences and idling the looper.
 */
package obletia.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import android.preference.PreferenceManager;
import app.location.smart.SmartState;
import app.netmonitor.MeasureConfig;
import app.util.MessageUtil;

import com.obletia.service.ObletiaService;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void battery(int status, int level) {
        // The broadcast is sticky, so later registrations for ACTION_BATTERY_CHANGED receive it;
        // with a scale of 100 the level is a percent.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(intent);
    }

    @Test
    public void batteryDutyAndPeriodicSave() {
        shadowOf(app).grantPermissions(ObletiaService.getRequiredPermissions());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MeasureConfig.GATEWAY_URL_KEY, LocalServer.start().baseUrl() + "/").commit();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50);
        ServiceHandler handler = new ServiceHandler(app);
        handler.handleMessage(MessageUtil.createMessage(1));
        handler.measurement.profileTracer.activeTimeLimit = 50000;
        SharedPreferences prefs = app.getSharedPreferences("com.obletia.service.smartposition", 0);
        // The preferences are cleared so that contains() afterwards can only pass on a fresh save.
        prefs.edit().clear().commit();

        // After 30 s of looper time the state has been saved; after 60 s in all, positioning is
        // OFF on a 50% discharging battery.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(prefs.contains("SmartPositionState"));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(SmartState.OFF, handler.smartPosition.state);

        battery(BatteryManager.BATTERY_STATUS_CHARGING, 95);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNotEquals(SmartState.OFF, handler.smartPosition.state);
        prefs.edit().clear().commit();
        // After another clear, a new save appears within 100 s.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertTrue(prefs.contains("SmartPositionState"));
    }
}
