/*
 * Tests the Firebase messaging service by handing it hand-built data messages under Robolectric.
 * The messages cover a new token that is posted to a local push endpoint, user pushes that are
 * broadcast locally or shown as notifications, system pushes routed by their flags, and a bare
 * push from the speed-test sender. setUp creates a fresh service for every test and looks up the
 * notification manager once, so each test reads its notifications from the shadow of that manager.
 * Payloads are plain JSON strings placed under the message's "data" key.
 */
package com.app.weatherclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.speedtest.core.SpeedCheckerInitializer;
import app.weather.WeatherPrefs;

import com.app.weatherclock.AirActivity;
import com.app.weatherclock.EqActivity;
import com.app.weatherclock.MainActivity;
import com.app.weatherclock.PlayServicesPresent;
import com.app.weatherclock.StartScreens;
import com.app.weatherclock.apiService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.PushEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * The application, the running service and the notification manager are shared by the helpers
     * and tests and are rebuilt for each test.
     */
    private Application app;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so the service is set up the way the system would
        // leave it before any message arrives.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** A data message as the push server sends it: the "data" field holds the JSON object. */
    private static RemoteMessage push(String data) {
        // Only one data entry is set, keyed "data", whose value is the raw JSON text the service
        // parses.
        return new RemoteMessage.Builder("app@fcm.googleapis.com").addData("data", data).build();
    }

    private static RemoteMessage system(String payload) {
        // The payload is spliced in unquoted, so it must itself be a JSON object; for example,
        // system("{}") gives {"is_system":true,"payload":{}}.
        return push("{\"is_system\":true,\"payload\":" + payload + "}");
    }

    /** The intent a notification opens (the last one of a task stack). */
    private static Intent opened(Notification notification) {
        // A notification built from a task stack saves several intents, and the last one is the
        // screen that ends up on top.
        Intent[] intents = Shadows.shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void aNewTokenIsPostedWithTheDeviceFieldsLeavingOutAnEmptyPhone() throws Exception {
        // The providers are started and the config is fetched from the local server first;
        // fetchConfig must succeed before the token is sent.
        StartScreens.startProviders(app);
        WeatherPrefs prefs = new WeatherPrefs();
        prefs.putSettings(app, new JSONObject().put(WeatherPrefs.SERVER_URL, LocalServer.start().baseUrl() + "/weather")
                .put("email", "user@example.org"));
        assertTrue(apiService.fetchConfig(app));
        service.onNewToken("token-from-fcm");

        Map<String, String> fields = null;
        // The post runs off the test thread, so the endpoint is polled every 100 ms for at most
        // 100 rounds, that is about 10 seconds.
        for (int i = 0; i < 100 && fields == null; i++) {
            Thread.sleep(100);
            fields = PushEndpoints.devices.get("token-from-fcm");
        }
        assertNotNull(fields);
        assertEquals("7", fields.get("versioncode"));
        assertEquals("user@example.org", fields.get("registeredmail"));
        // No phone was ever set, so the field is left out rather than sent empty.
        assertFalse(fields.containsKey("registeredphone"));
        // The token is also kept in the "ah_firebase" preferences under "regId".
        assertEquals("token-from-fcm", app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
    }

    @Test
    public void aUserPushIsBroadcastInTheForegroundAndShownOpeningTheMainScreenInTheBackground() {
        // is_background is false and image is empty, so the first delivery takes the foreground
        // path with no picture.
        String data = "{\"title\":\"News\",\"message\":\"Rain tonight\",\"is_background\":false,\"image\":\"\","
                + "\"timestamp\":\"2024-01-01 18:00:00\",\"payload\":{}}";
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));

        service.onMessageReceived(push(data));
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // receiver's list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Rain tonight"), received);
        // While the app is in the foreground, the push is only broadcast and no notification is
        // posted.
        assertEquals(0, Shadows.shadowOf(notifications).size());

        // With no running processes the app no longer counts as foreground, so the next push is
        // shown as a notification.
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // The image now points at the local server's 48-pixel image, and the width check below
        // shows that the picture was downloaded and attached.
        service.onMessageReceived(push(data.replace("\"image\":\"\"", "\"image\":\"" + LocalServer.start().baseUrl() + "/push/image?size=48\"")));
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Rain tonight", Shadows.shadowOf(shown).getContentText());
        assertEquals(48, ((Bitmap) shown.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(MainActivity.class.getName(), opened(shown).getComponent().getClassName());
    }

    @Test
    public void systemPushesAreRoutedByTheirFlag() throws Exception {
        // The update service is created and left running for the rest of this test.
        Robolectric.buildService(apiService.class).create();
        service.onMessageReceived(system("{\"isairalert\":1,\"stationName\":\"Aghdasieh\",\"stateName\":\"Tehran\",\"stationId\":17}"));
        // The air alert's notification is looked up by id 17, the stationId in its payload, and it
        // opens the air screen with the state name as an extra.
        Intent air = opened(Shadows.shadowOf(notifications).getNotification(17));
        assertEquals(AirActivity.class.getName(), air.getComponent().getClassName());
        assertEquals("Tehran", air.getStringExtra("statename"));

        service.onMessageReceived(system("{\"iseqalert\":1,\"state_name\":\"Kerman\",\"loc_name\":\"Bam\",\"mag\":\"5.1\"}"));
        service.onMessageReceived(system("{\"isActivity\":1,\"activityName\":\"" + EqActivity.class.getName()
                + "\",\"notifTitle\":\"Quakes\",\"notifDesc\":\"New list\"}"));
        service.onMessageReceived(system("{\"isURL\":1,\"urlName\":\"https://example.org/news\",\"notifTitle\":\"News\",\"notifDesc\":\"Read\"}"));
        // The air, earthquake, activity and URL pushes each leave one notification, so there are
        // four in all.
        assertEquals(4, Shadows.shadowOf(notifications).size());
        // The activity and URL notifications are found by the ids 239 and 312.
        assertEquals(EqActivity.class.getName(), opened(Shadows.shadowOf(notifications).getNotification(239)).getComponent().getClassName());
        assertEquals("https://example.org/news", opened(Shadows.shadowOf(notifications).getNotification(312)).getDataString());

        service.onMessageReceived(system("{\"isLocationTest\":1}"));
        // The location-test push leaves its only trace in the log under the FirebaseAnalytics tag.
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        // Both speed flags are turned on before the speed-test push, which then starts the
        // measurement client service once the looper runs.
        new WeatherPrefs().putSettings(app, new JSONObject().put("v3_speed_enabled", 1).put("v3_speed_enabled2", 1));
        service.onMessageReceived(system("{\"isSpeedTest\":1}"));
        ShadowLooper.idleMainLooper();
        assertEquals("com.obletia.client.ObletiaClientService", Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A payload with no routing flag but a setting key is stored as a setting, and it reads
        // back as the integer 2500.
        service.onMessageReceived(system("{\"v2_addelay1\":2500}"));
        ShadowLooper.idleMainLooper();
        assertEquals(2500, new WeatherPrefs().getIntSetting(app, "v2_addelay1"));
    }

    @Test
    public void anAlertIsShownWhileTheUpdateServiceIsNotRunning() throws Exception {
        // The update service is created and then destroyed, so it is no longer running when the
        // alert arrives.
        Robolectric.buildService(apiService.class).create().destroy();
        service.onMessageReceived(system("{\"iseqalert\":1,\"state_name\":\"Kerman\",\"loc_name\":\"Bam\",\"mag\":\"5.1\"}"));
        assertEquals(1, Shadows.shadowOf(notifications).size());
    }

    @Test
    public void aPushFromTheMeasurementsSenderResumesItsStartedSession() throws Exception {
        // A push from the speed-test sender only restarts a session whose START flag is set, and
        // v3_speed_enabled must be on as well.
        new WeatherPrefs().putSettings(app, new JSONObject().put("v3_speed_enabled", 1));
        app.getSharedPreferences("com.obletia.service.client", 0).edit().putBoolean("START", true).commit();
        Bundle bundle = new Bundle();
        bundle.putString("from", SpeedCheckerInitializer.getSenderId());
        // The bundle holds only "from" and no data, so the sender id alone decides how the message
        // is handled.
        service.onMessageReceived(new RemoteMessage(bundle));
        ShadowLooper.idleMainLooper();
        assertEquals("RESTART", Shadows.shadowOf(app).getNextStartedService().getStringExtra("command"));
    }
}
