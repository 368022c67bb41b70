/*
 * Checks how LocationTracker gets a location fix and how it answers place questions. It checks
 * that a fresh fix already in PreferenceStore reaches a listener, and that a fix given to the
 * provider callback is kept both in the tracker and in the store. It also checks that, with no
 * geocoder answer, the country code comes from the mobile network and the city is null.
 * PreferenceStore is a shared singleton, so every test starts by clearing it.
 */
package app.geo.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import app.probe.util.PreferenceStore;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton so a fix saved by an earlier test cannot be read as the stored fix
        // here.
        PreferenceStore.instance = null;
        // The tracker is only exercised with both location permissions granted.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Builds a fix where only latitude and time vary; the longitude and the 12 m accuracy are
     * fixed so tests tell fixes apart by latitude alone.
     */
    private static Location fix(double lat, long time) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(51.4);
        location.setAccuracy(12f);
        location.setTime(time);
        return location;
    }

    @Test
    public void requestLocationWithListenerDeliversAFreshStoredFix() {
        // The stored fix is sixty seconds old, which still counts as fresh here.
        PreferenceStore.getInstance(app).setLastLocation(fix(35.7, System.currentTimeMillis() - 60_000));
        AtomicReference<Location> found = new AtomicReference<>();

        // The listener has run by the time this call returns, because the assertion reads the
        // result with no looper idling in between.
        new LocationTracker(app).requestLocationWithListener(found::set);

        assertEquals(35.7, found.get().getLatitude(), 1e-9);
    }

    @Test
    public void aProviderFixIsKeptInThePreferenceStore() {
        LocationTracker tracker = new LocationTracker(app);

        // Calls the callback directly, in place of the fused provider, with a one-fix result made
        // at the current time.
        tracker.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(29.6, System.currentTimeMillis()))));

        assertEquals(29.6, tracker.getLastLocation().getLatitude(), 1e-9);
        assertEquals(29.6, PreferenceStore.getInstance(app).getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void withoutAGeocoderAnswerTheCountryComesFromTheNetworkAndTheCityIsUnknown() {
        // The network country is given in lower case, and the tracker reports it in upper case.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ir");
        LocationTracker tracker = new LocationTracker(app);
        Location location = fix(35.7, System.currentTimeMillis());

        assertEquals("IR", tracker.getCountryCode(location));
        // Nothing answers the city lookup, so it gives null and not an empty or guessed name.
        assertNull(tracker.getCityName(location));
    }
}
