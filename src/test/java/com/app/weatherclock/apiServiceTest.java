/*
 * Tests apiService. Starting the service fetches the remote config from the local server into
 * WeatherPrefs settings. A JSON message sent to the static messageHandler is then applied as
 * settings.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.weather.WeatherPrefs;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class apiServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WeatherPrefs prefs = new WeatherPrefs();

    @Test
    public void startFetchesTheRemoteConfigAndSystemPushesBecomeSettings() throws Exception {
        context.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString(WeatherPrefs.SERVER_URL, LocalServer.start().baseUrl() + "/weather").commit();

        Robolectric.buildService(apiService.class).create().startCommand(0, 1);
        // The config arrives on a background thread, so this polls up to 10 seconds of wall time.
        // A value of 0 means the setting is not stored yet.
        for (long end = System.currentTimeMillis() + 10000;
             prefs.getIntSetting(context, "v2_startup_update_time") == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // The expected values are those in the local server's config.
        assertEquals(3600, prefs.getIntSetting(context, "v2_startup_update_time"));
        assertEquals("#00acc1", prefs.getStringSetting(context, "v2_tapsell_next_back_color_1"));

        Message push = Message.obtain();
        // The message carries a JSONObject in obj. The handler stores an int value where
        // getPrefInt reads it, and a string value where getStringSetting reads it.
        push.obj = new JSONObject("{\"v2_main_air_anim\":1,\"hava_ad_url\":\"http://ads.test/\"}");
        apiService.messageHandler.sendMessage(push);
        // Runs the main looper so the handler processes the message before the settings are read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getPrefInt(context, "v2_main_air_anim"));
        assertEquals("http://ads.test/", prefs.getStringSetting(context, "hava_ad_url"));
    }
}
