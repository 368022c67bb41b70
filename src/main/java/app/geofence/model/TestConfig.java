package app.geofence.model;

/** The background test configuration stored by PreferenceStore (as Gson JSON). */
public class TestConfig {
}
