package app.geofence;

/** A test action stored per geofence by PreferenceStore (as Gson JSON). */
public class GeofenceTestAction {
}
