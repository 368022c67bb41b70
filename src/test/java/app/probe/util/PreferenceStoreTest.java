/*
 * Checks that PreferenceStore saves and reads back the geofence models: the grid start points by
 * name, the test configuration, and the actions by geofence name. It also checks that removing the
 * only start point leaves the map empty. The singleton is cleared first, so values from another
 * test cannot mix in.
 */
package app.probe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import app.geofence.GeofenceTestAction;
import app.geofence.model.TestConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void geofenceModelsRoundTripThroughThePreferences() {
        PreferenceStore.instance = null;
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        Location location = new Location("gps");
        location.setLatitude(38.08);
        // Only the longitude is checked after reading back; 46.29 must come back as the stored
        // point's longitude field.
        location.setLongitude(46.29);

        store.saveGridStartLocationPoint("start", location);
        store.setGeofenceConfig(new TestConfig());
        // One action under "home", to check that a list inside the map is read back at its full
        // size.
        store.setGeofenceActions(Collections.singletonMap("home", Collections.singletonList(new GeofenceTestAction())));

        assertEquals(46.29, store.getGridStartLocationPoints().get("start").longitude, 1e-9);
        assertNotNull(store.getGeofenceConfig());
        assertEquals(1, store.getGeofenceActions().get("home").size());
        // Removing a point by name must also remove it from what is read back.
        store.removeGridStartLocationPoint("start");
        assertTrue(store.getGridStartLocationPoints().isEmpty());
    }
}
