package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.weather.WeatherPrefs;

import ir.adad.client.Adad;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class AirActivityTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private AirActivity open(String query, String province) throws Exception {
        new WeatherPrefs().putSettings(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("air_link_url", LocalServer.start().baseUrl() + "/air/stations" + query));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirActivity.class)
                .putExtra("isFromActivity", true);
        return Robolectric.buildActivity(AirActivity.class, province == null ? intent
                : intent.putExtra("statename", province)).setup().get();
    }

    @Test
    public void theNotifiedProvinceListsItsStationsAndTheMapShowsThem() throws Exception {
        AirActivity air = open("", "اصفهان");
        ListView list = air.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);

        assertTrue(air.citySpinner.getCount() >= 2);
        assertEquals("اصفهان", air.citySpinner.getSelectedItem());
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(row.getText().toString().matches("میدان احمدآباد   شاخص \\d+   14\\d\\d/\\d\\d/\\d\\d \\d\\d:00"));

        air.stationButton.performClick();
        Intent map = Shadows.shadowOf(air).getNextStartedActivity();
        assertEquals(AirMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("32.6608", map.getStringExtra("C_LAT"));
        assertTrue(new JSONObject(map.getStringExtra("STATIONDATA")).has("خوزستان"));
    }

    @Test
    public void aStaleAnswerShowsTheServersMessage() throws Exception {
        AirActivity air = open("?at=1", null);
        await(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("اطلاعات سنسورهای آلودگی هوا به‌روز نیستند"));
        assertEquals(null, ((ListView) air.findViewById(R.id.listView)).getAdapter());
    }

    /** The exit ad and a failed banner's fallback, as the settings choose them; EqActivityTest shares it. */
    static void exitAdAndFallback(android.app.Activity screen, android.widget.RelativeLayout fallback) {
        try {
            await(() -> fallback.getChildCount() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(fallback.getChildAt(0) instanceof com.raykaad.Banner);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != exit && ad.isShowing());
    }

    /** With the GPS setting on, a denied location prompt is not raised again on resume; EqActivityTest shares it. */
    static void deniedLocationIsNotAskedAgain(ActivityController<? extends android.app.Activity> screen) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen.get()).getLastRequestedPermission();
        assertNotNull(asked);
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        screen.pause().resume();
        assertSame(asked, Shadows.shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void aDeniedLocationPromptIsNotRaisedAgainOnResume() throws Exception {
        new WeatherPrefs().putSettings(RuntimeEnvironment.getApplication(), new JSONObject().put("v2_air_activity_gps", 1));
        deniedLocationIsNotAskedAgain(Robolectric.buildActivity(AirActivity.class).setup());
    }

    @Test
    public void theExitDialogOffersTheReadyVideoAndAFailedBannerFallsBack() throws Exception {
        new WeatherPrefs().putSettings(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("v2_air_endingad", 1).put("v2_tapsell_activation", 1).put("v2_videoendingtapsell12", 1)
                .put("v2_videoending_dialog", 1).put("v2_adad12", 1).put("alternatead12", 4));
        Adad.noFill = true;
        try {
            AirActivity air = Robolectric.buildActivity(AirActivity.class).setup().get();
            exitAdAndFallback(air, air.raykaContainer);
        } finally {
            Adad.noFill = false;
        }
    }
}
