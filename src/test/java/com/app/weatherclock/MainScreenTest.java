/*
 * Exercises MainActivity features over the installed city from HelloActivityTest. Covered here are
 * the clock tick limit, hour details, switching the city from the drawer, a manual update online
 * and offline, GPS location, ad network fallback, the support ad and the exit flow. Ad SDK no-fill
 * flags are static and are restored after every test. run advances the main looper in 100 ms steps
 * with real sleeps so background work can finish. Settings go straight into WeatherPrefs.STORE
 * before a screen opens, and the screen reads them there.
 */
package com.app.weatherclock;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import ads.core.MediationTestRig;
import ads.video.Api;

import app.weather.CityListReader;
import app.weather.CityRepository;
import app.weather.HourlyForecast;
import app.weather.PlaceResult;
import app.weather.WeatherPrefs;

import androidx.appcompat.app.AlertDialog;

import ir.adad.client.Adad;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.sdk.Tapsell;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: clock limit, hour details, drawer cities, manual update, ads fallback, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WeatherPrefs prefs = new WeatherPrefs();

    /**
     * Tapsell.noFill and Adad.noFill are static; clearing them keeps a no-fill test from starving
     * later tests.
     */
    @After
    public void fillAgain() {
        Tapsell.noFill = false;
        Adad.noFill = false;
    }

    /**
     * Each step moves the looper by 100 ms and sleeps 50 ms. millis is rounded up to whole steps,
     * so run(1000) is 10 steps and run(150) is 2.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * commit writes the value at once, so a screen opened right after sees it.
     */
    private void setting(String key, int value) {
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    @Test
    public void theClockFinishesTheScreenAfterItsTickLimit() throws Exception {
        // Screens opened by earlier tests still tick into the shared static count, so their timers
        // are stopped first.
        for (MainActivity opened : MainActivityTest.OPENED) {
            opened.clockTimer.cancel();
        }
        MainActivity main = MainActivityTest.openOnStoredForecast(app, HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000));
        assertFalse(main.isFinishing());
        // Starting the shared count close to the limit lets this screen's own timer reach the
        // limit within the bounded wait.
        Havashenas.clockTicks = 898;
        for (int i = 0; i < 100 && !main.isFinishing(); i++) {
            run(100);
        }
        assertTrue(main.isFinishing());
        // The count goes back to 0 once the limit finishes the screen.
        assertEquals(0, Havashenas.clockTicks);
    }

    @Test
    public void tappingAnHourShowsThatHoursDetailsInTheCitysZoneAndCloseHidesThem() throws Exception {
        String key = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        MainActivity main = MainActivityTest.openOnStoredForecast(app, key);
        TimeZone zone = TimeZone.getTimeZone(new JSONObject(new CityRepository().getForecast(app, key)).getString("timezone"));
        Calendar now = Calendar.getInstance(zone);
        // The position after the current hour's shows the next forecast hour.
        int position = now.get(Calendar.HOUR) % 12 + 1;
        // The next hour of the day wraps at midnight: 23 gives 0.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        ((RelativeLayout) MainActivity.class.getField("hourArea" + position).get(main)).performClick();
        assertEquals(View.VISIBLE, main.extraInfoLayout.getVisibility());
        ArrayList<String> details = new CityListReader().getHourDetails(app, key, hour);
        // Detail 0 is a fraction turned into a whole percent, so 0.35 gives "35 ".
        String precip = Math.round(Double.parseDouble(details.get(0)) * 100) + " ";
        assertTrue(main.extraPrecipText.getText().toString().contains(": " + precip));
        main.closeExtraInfoButton.performClick();
        // Close sets the panel INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.extraInfoLayout.getVisibility());
        // Taps stay enabled after the panel closes.
        assertTrue(main.clickEnabled);
    }

    @Test
    public void aSavedCityRowOfTheDrawerSwitchesTheCity() throws Exception {
        String first = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        // A city from province 2 makes the second saved city differ from the first.
        PlaceResult other = new CityRepository().getCities(app, 2).get(0);
        String second = other.getLat() + "and" + other.getLng();
        new CityRepository().addCity(app, second, other.getAddress());
        // The second city's forecast is stored beforehand, so switching to it needs no download.
        new app.weather.NotificationUpdater().fetch(app, second);
        MainActivity main = MainActivityTest.openOnStoredForecast(app, first);
        main.drawerButton.performClick();
        // The drawer opens over animated frames, so the looper is run before a row is clicked.
        run(1000);
        // Position 15 is the drawer row where the test expects the second saved city.
        main.drawerList.performItemClick(main.drawerList.getAdapter().getView(15, null, main.drawerList), 15, 15);
        run(2000);
        assertEquals(second, prefs.getCityCode(app));
        // The location text is the address up to its first comma, trimmed: "A, B" gives "A".
        assertEquals(other.getAddress().split(",")[0].trim(), main.locationText.getText().toString());
    }

    @Test
    public void theDrawersUpdateRunsAndStopsItsSpinnerAndOfflineItOnlySaysSo() throws Exception {
        // An update time of 1 makes the stored data stale.
        String key = HelloActivityTest.installedWithCity(app, 1);
        MainActivity main = MainActivityTest.openOnStoredForecast(app, key);
        // The time is set back to 1 after opening, because the screen may have updated during
        // startup.
        prefs.setLastUpdate(app, 1, "");
        main.drawerButton.performClick();
        run(1000);
        // getChildAt counts only visible rows, so the first visible position is subtracted to
        // reach adapter row 1.
        View updateRow = main.drawerList.getChildAt(1 - main.drawerList.getFirstVisiblePosition());
        main.drawerList.performItemClick(updateRow, 1, 1);
        assertNotNull(main.drawerItemIcon.getAnimation());
        // At most 100 steps of 100 ms, stopping as soon as the stored update time changes.
        for (int i = 0; i < 100 && prefs.getLastUpdateUnix(app) == 1; i++) {
            run(100);
        }
        // The extra 500 ms lets the spinner animation stop after the save.
        run(500);
        assertTrue(prefs.getLastUpdateUnix(app) > 1);
        // The icon's animation is either cleared or ended.
        assertTrue(main.drawerItemIcon.getAnimation() == null || main.drawerItemIcon.getAnimation().hasEnded());

        // With no active network the same row must only show a toast and must not change the
        // stored time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.setLastUpdate(app, 1, "");
        main.drawerList.performItemClick(updateRow, 1, 1);
        run(1000);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(1, prefs.getLastUpdateUnix(app));
    }

    @Test
    public void withTheGpsSettingTheGrantedPermissionSwitchesToTheDevicesPlaceAndARefusalLeavesTheCity() throws Exception {
        String first = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        // The helper sends the place lookups to the local server.
        new NatCityActivityTest().pointAtLocalServer();
        // v2_main_activity_gps makes the screen ask for fine location when it opens.
        setting("v2_main_activity_gps", 1);
        MainActivity main = MainActivityTest.openOnStoredForecast(app, first);
        String[] fine = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, fine[0]);
        // The request code 1 and a denial must leave the city unchanged and store "0" as the
        // located city.
        main.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0", prefs.getLocatedCity(app));
        assertEquals(first, prefs.getCityCode(app));

        // placeDevice sets the device location that a granted request will read.
        NatCityActivityTest.placeDevice((Application) app, 35.80, 51.00);
        main.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        NatCityActivityTest.waitFor(() -> "کرج".equals(main.locationText.getText().toString()));
        // The expected key is the one the local server's place lookup gives for that position, and
        // its forecast must be stored.
        assertEquals("35.84and50.9391", prefs.getCityCode(app));
        assertNotNull(new CityRepository().getForecast(app, "35.84and50.9391"));

        NatCityActivityTest.placeDevice((Application) app, 29.65, 52.50);
        // The second screen finds the device at the new place; both the located city and the
        // current city take the new key.
        MainActivity again = MainActivityTest.openOnStoredForecast(app, first);
        NatCityActivityTest.waitFor(() -> "شیراز".equals(again.locationText.getText().toString()));
        assertEquals("29.5918and52.5837", prefs.getLocatedCity(app));
        assertEquals("29.5918and52.5837", prefs.getCityCode(app));
    }

    @Test
    public void twoNetworksWithoutFillEachFallBackToTheAlternateNetwork() throws Exception {
        String key = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        // Api.HOST_KEY in the default preferences points the video API at the local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Api.HOST_KEY, LocalServer.start().baseUrl()).commit();
        setting("v2_tapsell_activation", 1);
        setting("v2_tapsell_native_1", 1);
        setting("v2_adad_activation", 1);
        setting("v2_adad1", 1);
        // The alternatead1 value 4 selects the fallback network used after both networks get no
        // fill.
        setting("alternatead1", 4);
        // With both networks set to no fill, only the fallback can fill the layout.
        Tapsell.noFill = true;
        Adad.noFill = true;
        MainActivity main = MainActivityTest.openOnStoredForecast(app, key);
        run(1000);
        assertEquals(View.VISIBLE, main.raykaLayout.getVisibility());
        // Two children with a raykaad Banner second means the fallback banner was added after an
        // existing child.
        assertEquals(2, main.raykaLayout.getChildCount());
        assertTrue(main.raykaLayout.getChildAt(1) instanceof com.raykaad.Banner);
    }

    @Test
    public void theSheetsRateRowShowsTheSupportAdWhoseOpeningTurnsTheEndingAdOff() throws Exception {
        // Static rig state is cleared before this test primes its own zone.
        MediationTestRig.reset();
        String key = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        // ending_Interstitial_tapsell_plus_1 gives the TapsellPlus zone the waterfall is primed
        // with.
        app.getSharedPreferences(WeatherPrefs.STORE, Context.MODE_PRIVATE).edit()
                .putString("ending_Interstitial_tapsell_plus_1", "video-tapsell-only").commit();
        // support_choise 1 turns on the support ad that the rate row shows.
        setting("support_choise", 1);
        MainActivity main = MainActivityTest.openOnStoredForecast(app, key);
        TapsellPlus.initialize(main, "weather-app");
        MediationTestRig.primeWaterfall("weather-app", "video-tapsell-only");
        // The shortcut opens a bottom sheet; it is read as the first attached fragment.
        main.shortcutIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetFragment sheet = (BottomSheetFragment) main.getSupportFragmentManager().getFragments().get(0);
        // adReady turns true once the primed ad has loaded for the sheet.
        MediationTestRig.await(() -> sheet.adReady);

        sheet.getView().findViewById(R.id.drawer_rate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opening the ad is posted with a short rig delay, so the clock is advanced before
        // endingAdDisabled is checked.
        MediationTestRig.advance(100);
        assertTrue(main.endingAdDisabled);
    }

    @Test
    public void anAdLinkThatNoAppOpensLeavesTheScreen() throws Exception {
        MainActivity main = MainActivityTest.openOnStoredForecast(app, HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000));
        // showHavaAd fills adWebView; idling lets its posted setup run.
        main.showHavaAd();
        shadowOf(Looper.getMainLooper()).idle();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // like a tg: link with no app to open it.
        shadowOf((Application) app).checkActivities(true);
        // The client must report the URL as handled even when nothing could open it.
        assertTrue(shadowOf(main.adWebView).getWebViewClient().shouldOverrideUrlLoading(main.adWebView, "tg://resolve?domain=havashenas"));
        // The screen stays open after the failed start.
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOffersTheReadyEndingAdElseFinishes() throws Exception {
        String key = HelloActivityTest.installedWithCity(app, System.currentTimeMillis() / 1000);
        setting("v2_endingad", 1);
        setting("v2_videoendingadad1", 1);
        setting("v2_adad_activation", 1);
        setting("v2_videoending_dialog", 1);
        MainActivity main = MainActivityTest.openOnStoredForecast(app, key);
        // Dialogs are counted before back, because earlier screens in this test add to the shown
        // list.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A ready Adad video makes back show one more dialog and keep the screen open.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // With no fill there is no ready ending ad, so back finishes at once without a dialog.
        Adad.noFill = true;
        MainActivity unfilled = MainActivityTest.openOnStoredForecast(app, key);
        dialogs = ShadowDialog.getShownDialogs().size();
        unfilled.onBackPressed();
        assertTrue(unfilled.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
