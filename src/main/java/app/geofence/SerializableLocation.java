/*
 * Copies an Android Location into public fields that Gson can serialize, through the static
 * fromLocation factory.
 */
package app.geofence;

import android.location.Location;

/** A location in a form Gson can store. */
public class SerializableLocation {
    public double latitude;
    public double longitude;
    public float accuracy;
    public String provider;
    public long time;

    /** Returns null when the location cannot be read. */
    public static SerializableLocation fromLocation(Location location) {
        // A null location throws on the first getter, and the catch turns that into a null result
        // instead of an exception.
        try {
            SerializableLocation result = new SerializableLocation();
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
            result.accuracy = location.getAccuracy();
            result.provider = location.getProvider();
            result.time = location.getTime();
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
