/*
 * Drives SmartPositionManager through simulated Android location fixes and records every
 * SmartLocation it forwards. A fresh manager is built for each accuracy mode. Each mode is read
 * from a SharedPreferences file that the helper writes before the manager exists. The tests check
 * the state each mode starts in, how provider fixes become smart locations, the age limit on
 * restoring a saved location, and that location sources refused a permission register again on a
 * later attach. Fixes advance the Robolectric clock and idle the main looper, so each fix is newer
 * than the last and is delivered before the test asserts.
 */
package app.location.smart;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import app.location.smart.tracking.GpsLocationSource;
import app.location.smart.tracking.NetworkLocationSource;
import app.location.smart.tracking.PassiveLocationSource;

import com.obletia.smartposition.SmartLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmartPositionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Holds a copy of every smart location forwarded, in order; last() reads the newest one.
     */
    private final List<SmartLocation> forwarded = new ArrayList<>();

    @Before
    public void enableProviders() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
    }

    private SmartPositionManager manager(String prefs, AccuracyMode mode) {
        // The mode must be committed before the constructor runs, because the manager reads it
        // from the named preferences file.
        app.getSharedPreferences(prefs, 0).edit().putInt("SmartPositionMode", mode.mValue).commit();
        SmartPositionManager manager = new SmartPositionManager(app, prefs);
        // Each test replaces the listener, and only smart locations are recorded.
        manager.listener = new SmartStateListener() {
            @Override public void onSmartLocation(SmartLocation location) {
                SmartLocation copy = new SmartLocation();
                // A copy is kept, so later changes to the passed object cannot alter what was
                // recorded.
                copy.copyFrom(location);
                forwarded.add(copy);
            }
            @Override public void onSourceLocation(LocationSource source, Location location) {}
            @Override public void onStateChanged(SmartState state, AccuracyMode mode) {}
        };
        return manager;
    }

    private void fix(String provider, double latitude, float accuracy) {
        // Moves the clock three seconds before each fix, so every fix is newer than the one
        // before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(51.4);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp comes from the same advanced clock, so age checks based on it
        // agree with the wall-clock time.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Delivers the simulated fix to the registered listeners before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private SmartLocation last() {
        return forwarded.get(forwarded.size() - 1);
    }

    @Test
    public void fixesBecomeSmartLocationsByMode() {
        SmartPositionManager high = manager("high", AccuracyMode.HIGH_ACCURACY);
        high.start();
        // In high-accuracy mode the manager starts by searching for GPS. The first GPS fix below
        // moves it to the GPS state.
        assertEquals(SmartState.GPS_SEARCH_ACTIVE, high.state);
        fix(GPS_PROVIDER, 35.70, 5);
        assertEquals(SmartState.GPS, high.state);
        assertEquals(LocationSource.GPS, last().source);
        assertEquals(35.70, last().getLatitude(), 1e-9);
        high.stop();
        // Stopping forwards one final location that is not valid.
        assertFalse(last().isValid());

        SmartPositionManager low = manager("low", AccuracyMode.LOW_POWER);
        low.start();
        // Low-power mode starts straight in the network state, with no search phase.
        assertEquals(SmartState.NETWORK, low.state);
        fix(NETWORK_PROVIDER, 35.80, 50);
        assertEquals(LocationSource.NETWORK, last().source);
        assertEquals(35.80, last().getLatitude(), 1e-9);
        low.stop();

        SmartPositionManager passive = manager("passive", AccuracyMode.PASSIVE);
        passive.start();
        assertEquals(SmartState.PASSIVE, passive.state);
        // In passive mode a network fix is still forwarded, and its source is named as the network
        // provider.
        fix(NETWORK_PROVIDER, 35.90, 40);
        assertEquals(LocationSource.NETWORK, last().source);
        assertEquals(35.90, last().getLatitude(), 1e-9);
    }

    @Test
    public void stateIsRestoredWithinItsAgeLimit() {
        SmartPositionManager first = manager("saved", AccuracyMode.LOW_POWER);
        first.start();
        fix(NETWORK_PROVIDER, 35.80, 50);
        first.stop();

        // Ten seconds later is within the age limit, so the new manager with the same preferences
        // file at once forwards the saved 35.80 fix.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        forwarded.clear();
        SmartPositionManager second = manager("saved", AccuracyMode.LOW_POWER);
        second.start();
        assertEquals(35.80, forwarded.get(0).getLatitude(), 1e-9);
        second.stop();

        // Twelve more minutes take the saved state past its age limit, so restoreState refuses it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(12));
        assertFalse(manager("saved", AccuracyMode.LOW_POWER).restoreState());
    }

    @Test
    public void sourcesRefusedForWantOfPermissionRegisterAtTheNextAttach() {
        // A one-element array, so the anonymous LocationManager can see the flag change after it
        // is created.
        final boolean[] refused = {true};
        // Built on the real manager's service. Permission is refused with a SecurityException
        // while the flag is set; after that, requests go through to the Robolectric manager the
        // assertions inspect.
        LocationManager refusing = new LocationManager(app, ReflectionHelpers.getField(locationManager, "mService")) {
            @Override public List<String> getAllProviders() { return locationManager.getAllProviders(); }
            @Override public void requestLocationUpdates(String provider, long time, float distance, LocationListener listener) {
                if (refused[0]) throw new SecurityException("location permission missing");
                locationManager.requestLocationUpdates(provider, time, distance, listener);
            }
        };
        // The callbacks are empty because the test only checks listener registration, not what
        // happens to fixes.
        GpsLocationSource gps = new GpsLocationSource(refusing) {
            @Override public void handleLocation(Location location) {}
            @Override public void onPowerChanged(boolean enabled) {}
            @Override public void onAvailabilityChanged(boolean nowAvailable) {}
        };
        NetworkLocationSource network = new NetworkLocationSource(refusing) {
            @Override public void handleLocation(Location location) {}
            @Override public void onPowerChanged(boolean enabled) {}
            @Override public void onAvailabilityChanged(boolean nowAvailable) {}
        };
        PassiveLocationSource passive = new PassiveLocationSource(refusing) {
            @Override public void handleLocation(Location location) {}
        };
        // The first pass is refused for every source. The flag is then cleared, so the second
        // attach must register each source that was not registered before.
        for (int i = 0; i < 2; i++) {
            gps.attach(AccuracyMode.BALANCED);
            network.attach(AccuracyMode.BALANCED);
            passive.attach(AccuracyMode.BALANCED);
            refused[0] = false;
        }
        // Each source must now be a listener on its own provider.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(GPS_PROVIDER).contains(gps));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(NETWORK_PROVIDER).contains(network));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).contains(passive));
    }
}
