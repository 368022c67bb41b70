/*
 * Tests the client side of the measurement service's Messenger protocol. A real ServiceHandler
 * sits behind a bind to ObletiaService, and the client connector reports ready, locations and
 * feedback causes to listeners the test installs. A second Messenger that toggles itself on first
 * receives messages 102 and 101, then 103 and 104 for each location fix. Trace events turn into a
 * dropped-call cause, and the token and accuracy-mode requests reach the handler's state. Every
 * step idles the main looper, because replies travel as looper messages.
 */
package obletia.session;

import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import android.preference.PreferenceManager;
import app.location.smart.AccuracyMode;
import app.netmonitor.MeasureConfig;
import app.valbelor.TraceEvent;

import com.obletia.client.ObletiaClientService;
import com.obletia.client.ObletiaFeedback;
import com.obletia.service.ObletiaService;
import com.obletia.smartposition.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import obletia.events.MessageParser;
import obletia.events.ServiceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the output of both connector listeners in arrival order; the checks read the newest
     * entry.
     */
    private final List<Object> received = new ArrayList<>();

    @Test
    public void clientProtocol() {
        shadowOf(app).grantPermissions(ObletiaService.getRequiredPermissions());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MeasureConfig.GATEWAY_URL_KEY, LocalServer.start().baseUrl() + "/").commit();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
        ServiceHandler handler = new ServiceHandler(app);
        Messenger service = new Messenger(handler);
        // Binding to ObletiaService returns the handler's binder, so the client talks to the
        // in-process handler.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObletiaService.class),
                service.getBinder());

        ObletiaClientService.initialize(app);
        ServiceConnector connector = ClientControl.getConnector();
        // The listeners are installed before bind, so the ready callback is not missed.
        connector.locationListener = new SmartLocationListener() {
            @Override public void onReady() { received.add("ready"); }
            @Override public void onLocation(SmartLocation location) { received.add(location); }
        };
        connector.statsListener = new StatsListener() {
            @Override public void onFeedback(ObletiaFeedback feedback) { received.add(feedback.getCause()); }
            @Override public void onPeakReport(long user, long channel, long peak) {}
            @Override public void onUploadResult(long user, long channel, long peak) {}
            @Override public void onPingResult(long user, long channel, long peak) {}
            @Override public void onDownloadResult(long user, long channel, long peak) {}
        };
        connector.notifyStarted();
        connector.bind();
        ShadowLooper.idleMainLooper();
        assertTrue(handler.running);
        assertEquals("ready", received.get(received.size() - 1));

        // a second listener sees the source fixes (104)
        List<Message> raw = new ArrayList<>();
        Messenger listener = new Messenger(new Handler(Looper.getMainLooper()) {
            // The message is copied because the looper recycles the original once handleMessage
            // returns.
            @Override public void handleMessage(Message msg) { raw.add(Message.obtain(msg)); }
        });
        connector.sendMessage(MessageParser.toggleMessage(listener, true));
        ShadowLooper.idleMainLooper();
        // The toggle is answered with 102 first and then 101.
        assertEquals(102, raw.get(0).what);
        assertEquals(101, raw.get(1).what);

        Location fix = new Location(NETWORK_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setAccuracy(30);
        // One simulated fix produces 103 and then 104, the last of which carries the source
        // Location under "location"; the connector's listener also gets a SmartLocation at the
        // same latitude.
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        Message source = raw.get(raw.size() - 1);
        assertEquals(104, source.what);
        assertEquals(35.7, ((Location) source.getData().getParcelable("location")).getLatitude(), 1e-9);
        assertEquals(103, raw.get(raw.size() - 2).what);
        assertEquals(35.7, ((SmartLocation) received.get(received.size() - 1)).getLatitude(), 1e-9);

        // START, then FAILURE_DROP, then END is reported to the client as CALL_DROPPED.
        handler.measurementListener.onEvent(TraceEvent.START);
        handler.measurementListener.onEvent(TraceEvent.FAILURE_DROP);
        handler.measurementListener.onEvent(TraceEvent.END);
        ShadowLooper.idleMainLooper();
        assertEquals(ClientControl.ConnectionIssue.CALL_DROPPED, received.get(received.size() - 1));

        // The token goes through ClientControl's static path and lands in the handler's
        // measurement config.
        ClientControl.sendToken(app, "token-1");
        ShadowLooper.idleMainLooper();
        assertEquals("token-1", handler.measurement.config.token);

        // The mode is applied both to the handler and to the connector's own state, and the
        // preference then holds the integer 0.
        connector.sendMode(AccuracyMode.HIGH_ACCURACY);
        ShadowLooper.idleMainLooper();
        assertEquals(AccuracyMode.HIGH_ACCURACY, handler.smartPosition.mode);
        assertEquals(AccuracyMode.HIGH_ACCURACY, connector.connectionState.mode);
        assertEquals(0, app.getSharedPreferences("com.obletia.service.smartposition", 0).getInt("SmartPositionMode", -1));
    }
}
