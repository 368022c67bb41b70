/*
 * Checks that a started ValbeLor fetches its measurement profile, applies its windows, limits and
 * excluded keys, starts its profile timer, and saves the profile in SharedPreferences. Radio.start
 * supplies the instance under the preferences name "profile". The main looper is idled and the
 * test then waits for the fetch to finish.
 */
package app.netmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.valbelor.Radio;
import app.valbelor.ValbeLor;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MeasureProfileTest {
    @Test
    public void profileIsFetchedAppliedAndSaved() throws Exception {
        ValbeLor valbeLor = Radio.start("profile");
        final MeasureProfile info = valbeLor.profileTracer;
        // Moves the looper clock a minute, so work scheduled on the main looper that has a delay
        // can run.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // The version stays empty until a profile is applied, so this waits for the fetch to
        // finish.
        Radio.waitFor(() -> !info.version.isEmpty());

        assertEquals(600000, info.exactProfiles.get("25001").windowMs);
        // The pattern key is a regular expression, and windowMs is in milliseconds: 900000 is
        // fifteen minutes.
        assertEquals(900000, info.patternProfiles.get("250[0-9]+").windowMs);
        assertEquals(3600000, info.activeTimeLimit);
        assertTrue(info.hasInterval());
        assertTrue(info.excludedKeys.contains("MODEL"));
        assertTrue(info.profileTimer.active);
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE)
                .getString("ValbeLorProfile", "");
        // The saved text must hold the applied version, so a reload gets the same profile.
        assertTrue(saved.contains(info.version));
    }
}
