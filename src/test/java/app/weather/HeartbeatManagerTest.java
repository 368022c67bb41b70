package app.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest {

    @Test
    public void heartbeatsGoOutOnlyWhenKeepAliveIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        new HeartbeatManager(app).sendHeartbeats();
        assertEquals(0, Shadows.shadowOf(app).getBroadcastIntents().size());

        new WeatherPrefs().setPrefInt(app, "v3_keepalive_enabled", 1);
        new HeartbeatManager(app).sendHeartbeats();
        assertEquals("com.google.android.intent.action.MCS_HEARTBEAT", Shadows.shadowOf(app).getBroadcastIntents().get(1).getAction());
    }
}
