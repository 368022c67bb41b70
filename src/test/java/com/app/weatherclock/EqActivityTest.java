/*
 * Tests EqActivity's tabs and exit ad flow against a local server and Robolectric shadows. The
 * first open subscribes the quake topics and sets the initial alerts flag. After eqstates is cut
 * to one topic, a second open shows an alerts tab and a quake list tab, starts on the second tab,
 * and fills both lists from the server. The location prompt and exit ad tests reuse helpers from
 * AirActivityTest, run on this screen.
 */
package com.app.weatherclock;

import static com.app.weatherclock.AirActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.weather.ChartFragment;
import app.weather.CityRepository;
import app.weather.ForecastFragment;
import app.weather.WeatherPrefs;

import ir.adad.client.Adad;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * PlayServicesPresent replaces the platform lookup so the screen behaves as if Play services were
 * installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class EqActivityTest {

    /**
     * Finds the first attached fragment of the given type. It throws an AssertionError naming the
     * type when none is attached, which fails the test at that point.
     */
    private static <T extends Fragment> T tab(EqActivity eq, Class<T> type) {
        for (Fragment f : eq.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void subscribesTheQuakeTopicsOnceAndItsTabsShowAlertsAndQuakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The providers are started the way the app start does it, before the screen reads them.
        StartScreens.startProviders(app);
        WeatherPrefs prefs = new WeatherPrefs();
        prefs.setFirstRun(app, 1);
        // eq_link_url sends the quake list request to the local server's /eq/list path.
        prefs.putSettings(app, new JSONObject().put("eq_link_url", LocalServer.start().baseUrl() + "/eq/list"));
        // isFromActivity is set so the screen runs as if opened from another screen.
        Intent intent = new Intent(app, EqActivity.class).putExtra("isFromActivity", true);

        Robolectric.buildActivity(EqActivity.class, intent).setup();
        // await is AirActivityTest's bounded wait; the flag turning 1 marks the end of the first
        // subscription pass.
        await(() -> prefs.getEqInitialAlerts(app) == 1);
        // 38 is the item count the test expects after the first pass.
        assertEquals(38, new CityRepository().loadForecastItems(app).size());

        SQLiteDatabase db = app.openOrCreateDatabase(CityRepository.DATABASE, 0, null);
        // Only the eq_state_8 row is kept, so the second open has a single alert topic to list.
        db.execSQL("DELETE FROM eqstates WHERE topic <> 'eq_state_8'");
        db.close();
        EqActivity eq = Robolectric.buildActivity(EqActivity.class, intent).setup().get();
        assertEquals(1, eq.viewPager.getCurrentItem());
        assertEquals("هشدار زلزله", ((TextView) eq.tabLayout.getTabAt(0).getCustomView()).getText());
        assertEquals("لیست زلزله‌ها", ((TextView) eq.tabLayout.getTabAt(1).getCustomView()).getText());
        ListView alerts = tab(eq, ForecastFragment.class).listView;
        ListView quakes = tab(eq, ChartFragment.class).listView;
        // Both adapters are set after background loads, so the counts are read only once both
        // exist.
        await(() -> alerts.getAdapter() != null && quakes.getAdapter() != null);
        assertEquals(1, alerts.getAdapter().getCount());
        assertEquals(12, quakes.getAdapter().getCount());
        // Each quake row is one TextView of four fields separated by three spaces: magnitude with
        // one decimal, place with a parenthesised part, a date-time, and a whole number of
        // kilometres.
        assertTrue(((TextView) quakes.getAdapter().getView(0, null, quakes)).getText().toString()
                .matches("بزرگی \\d\\.\\d   حوالی .+ \\(.+\\)   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d   \\d+ کیلومتر"));
        // The count drops from 38 to 1 once the table keeps only one topic row.
        assertEquals(1, new CityRepository().loadForecastItems(app).size());
    }

    @Test
    public void aDeniedLocationPromptIsNotRaisedAgainOnResume() throws Exception {
        // v2_air_activity_gps turns on the location request that the shared helper then denies.
        new WeatherPrefs().putSettings(RuntimeEnvironment.getApplication(), new JSONObject().put("v2_air_activity_gps", 1));
        AirActivityTest.deniedLocationIsNotAskedAgain(Robolectric.buildActivity(EqActivity.class).setup());
    }

    @Test
    public void theExitDialogOffersTheReadyVideoAndAFailedBannerFallsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new WeatherPrefs().putSettings(app, new JSONObject().put("v2_eq_endingad", 1).put("v2_tapsell_activation", 1)
                .put("v2_videoendingtapsell17", 1).put("v2_videoending_dialog", 1).put("v2_adad17", 1)
                .put("alternatead17", 4));
        // Adad.noFill is a static flag, so the finally block restores it even when an assertion
        // fails and later tests still get fills.
        Adad.noFill = true;
        try {
            EqActivity eq = Robolectric.buildActivity(EqActivity.class).setup().get();
            // raykaContainer is where the fallback banner is expected to appear after the Adad
            // banner gets no fill.
            AirActivityTest.exitAdAndFallback(eq, eq.raykaContainer);
        } finally {
            Adad.noFill = false;
        }
    }
}
