/*
 * Runs a whole session end to end. Initialization sends a START command, and the client service
 * passes it to the bound ObletiaService. Its looper thread then starts a measurement and schedules
 * an alarm. Stored reports flush to the local gateway. The WAKEUP receiver restarts only a session
 * that is running. A STOP command ends the session. Destroying the service ends its looper thread.
 * The service runs on its own thread, so its state is read by polling with waitFor and not by
 * idling the main looper.
 */
package app.speedtest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.preference.PreferenceManager;
import app.netmonitor.CellMonitor;
import app.netmonitor.CellRecord;
import app.netmonitor.MeasureConfig;
import app.netmonitor.ReportBuilder;
import app.util.JsonUtil;
import com.obletia.client.ObletiaClientService;
import com.obletia.client.ReceiverObletia;
import com.obletia.service.ObletiaService;

import localserver.GatewayEndpoints;
import localserver.LocalServer;
import obletia.events.ServiceHandler;
import obletia.session.ClientControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SpeedCheckerInitializerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 × 50 ms = 5 s for the handler's running flag to reach the wanted value. It
     * fails on the value left when time runs out.
     */
    private static void waitFor(ServiceHandler handler, boolean running) throws InterruptedException {
        for (int i = 0; i < 100 && handler.running != running; i++) {
            Thread.sleep(50);
        }
        assertEquals(running, handler.running);
    }

    @Test
    public void initializeStartsASessionAndStopSessionEndsIt() throws Exception {
        shadowOf(app).grantPermissions(ObletiaService.getRequiredPermissions());
        // Sends the measurement's uploads to the local server, so the test can count what arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MeasureConfig.GATEWAY_URL_KEY, LocalServer.start().baseUrl() + "/").commit();
        ServiceController<ObletiaService> service = Robolectric.buildService(ObletiaService.class).create();
        // Binding to ObletiaService returns the binder of the service built above, so the client
        // talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObletiaService.class),
                service.get().onBind(new Intent()));

        SpeedCheckerInitializer.initialize(app);
        ShadowLooper.idleMainLooper();
        // initialize does not run the session itself; it asks for the client service with a START
        // command.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("START", start.getStringExtra("command"));
        ObletiaClientService client = Robolectric.buildService(ObletiaClientService.class, start)
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        ServiceHandler handler = service.get().looperThread.handler;
        waitFor(handler, true);
        // A running session leaves an alarm scheduled.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        // the session's stored reports go to the gateway, which takes them without a token
        CellMonitor monitor = handler.measurement.tracer;
        int before = GatewayEndpoints.received.size();
        CellRecord record = new CellRecord();
        record.json = JsonUtil.toJsonString(new ReportBuilder(handler.measurement.profileTracer).toJson());
        // Posted to the service's handler, so the record store and flush timer are only used on
        // the thread that owns them.
        handler.post(() -> {
            monitor.recordStore.add(record);
            monitor.flushTimer.finish();
        });
        // The upload goes over the network from the service side, so this polls for up to five
        // seconds for it to arrive.
        for (int i = 0; i < 100 && GatewayEndpoints.received.size() == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, GatewayEndpoints.received.size());

        // the keep-alive receiver restarts a started session only
        shadowOf(app).clearStartedServices();
        // WAKEUP while the session runs gives RESTART, not a second START.
        new ReceiverObletia().onReceive(app, new Intent("com.obletia.client.WAKEUP"));
        assertEquals("RESTART", shadowOf(app).getNextStartedService().getStringExtra("command"));

        ClientControl.stopSession();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP", stop.getStringExtra("command"));
        // STOP is passed straight to the client, which sends it on to the service.
        client.onStartCommand(stop, 0, 2);
        ShadowLooper.idleMainLooper();
        waitFor(handler, false);
        // With the session stopped, WAKEUP starts nothing.
        new ReceiverObletia().onReceive(app, new Intent("com.obletia.client.WAKEUP"));
        assertNull(shadowOf(app).getNextStartedService());

        Thread worker = service.get().looperThread;
        service.destroy();
        worker.join(5000);
        // Destroying the service must let its looper thread end within five seconds.
        assertFalse(worker.isAlive());
    }
}
