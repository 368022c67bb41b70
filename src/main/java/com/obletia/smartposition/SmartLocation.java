/*
 * Holds one location fix with a validity flag, a source, a timestamp and motion fields, and
 * converts it to and from Android Location objects, JSON and Parcels. Getters hide the raw fields
 * while the fix is invalid, returning NaN, zero, false or Long.MAX_VALUE, and trust speed and
 * bearing only for GPS fixes moving faster than 0.1. Timestamps come from
 * TimeUtil.elapsedRealtime, the same clock getAge reads. The JSON and Parcel forms store the raw
 * fields, with the source mapped to an int through LocationSource.
 */
package com.obletia.smartposition;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import app.location.smart.LocationSource;
import app.util.JsonUtil;
import app.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartLocation implements Parcelable {

    /**
     * Gates every getter; setPosition and setFromLocation set it, and reset clears it.
     */
    public boolean valid;
    public LocationSource source;
    public long time;
    public double latitude;
    public double longitude;
    public double accuracy;
    public double speed;
    public double bearing;
    public double altitude;
    public boolean mock;

    public SmartLocation() {
        reset();
    }

    public SmartLocation(Location androidLocation) {
        setFromLocation(androidLocation);
    }

    /**
     * Accuracy, speed and altitude default to -1.0, and a speed of -1.0 also fails the hasSpeed
     * threshold.
     */
    public void reset() {
        this.valid = false;
        this.time = 0;
        this.source = null;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.accuracy = -1.0;
        this.speed = -1.0;
        this.bearing = 0.0;
        this.altitude = -1.0;
        this.mock = false;
    }

    public boolean isValid() {
        return valid;
    }

    public LocationSource getSource() {
        return source;
    }

    public double getLatitude() {
        // Position and accuracy getters return NaN for an invalid fix, so arithmetic on them stays
        // NaN instead of using the reset zeros.
        if (!isValid()) {
            return Double.NaN;
        }
        return latitude;
    }

    public double getLongitude() {
        if (!isValid()) {
            return Double.NaN;
        }
        return longitude;
    }

    public double getAltitude() {
        if (!isValid()) {
            return Double.NaN;
        }
        return altitude;
    }

    public double getAccuracy() {
        if (!isValid()) {
            return Double.NaN;
        }
        return accuracy;
    }

    public double getSpeed() {
        if (!isValid()) {
            return Double.NaN;
        }
        // A null source also lands here, as for a Location whose provider is neither GPS nor
        // network.
        if (source != LocationSource.GPS) {
            // gps information not valid
            return Double.NaN;
        }
        else if (!hasSpeed()) {
            // 0 speed means stopped/calculation error
            return 0.0;
        }
        return speed;
    }

    public double getSpeedKmh() {
        if (Double.isNaN(getSpeed())) {
            return Double.NaN;
        }
        // Converts metres per second to km/h: 10 m/s gives 36000 / 1000 = 36 km/h.
        return (getSpeed() * 3600) / 1000;
    }

    /**
     * Unlike getSpeed, only an invalid fix yields NaN; a non-GPS or stationary fix reports bearing
     * 0.0.
     */
    public double getBearing() {
        if (!isValid()) {
            return Double.NaN;
        }
        else if (source != LocationSource.GPS) {
            // gps information not valid
            return 0.0;
        }
        else if (!hasSpeed()) {
            // bearing is only valid if movement info exists
            return 0.0;
        }
        return bearing;
    }

    public long getAge() {
        // Example: now 5000 and time 8000 give age -3000, reported as Long.MAX_VALUE like an
        // invalid fix; time 2000 gives 3000.
        long now = TimeUtil.elapsedRealtime();
        if (!isValid()) {
            return Long.MAX_VALUE;
        }

        long age = now - time;
        if (age < 0) {
            return Long.MAX_VALUE;
        }
        return age;
    }

    /**
     * A valid fix whose time lies ahead of now, such as one restored from another boot.
     */
    public boolean isExpired() {
        return isValid() && getAge() == Long.MAX_VALUE;
    }

    public boolean hasSpeed() {
        if (!isValid()) {
            return false;
        }
        // A speed of exactly 0.1 still counts as no movement.
        return speed > 0.1;
    }

    public boolean isMock() {
        if (!isValid()) {
            return false;
        }
        return mock;
    }

    /**
     * Updates only validity, source, position and time; accuracy, speed, bearing, altitude and
     * mock keep their earlier values.
     */
    public void setPosition(LocationSource source, double latitude, double longitude) {
        this.valid = true;
        this.source = source;
        this.latitude = latitude;
        this.longitude = longitude;
        updateTime();
    }

    /**
     * The time is the current clock reading, not the Location's own fix time. A provider other
     * than GPS or network leaves source null, which makes getSpeed NaN and getBearing 0.0.
     */
    public void setFromLocation(Location origin) {
        updateTime();
        this.valid = true;
        this.source = null;
        if (origin.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            this.source = LocationSource.GPS;
        }
        if (origin.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            this.source = LocationSource.NETWORK;
        }

        this.latitude = origin.getLatitude();
        this.longitude = origin.getLongitude();
        this.accuracy = origin.getAccuracy();
        this.speed = origin.getSpeed();
        this.bearing = origin.getBearing();
        this.altitude = origin.getAltitude();
        this.mock = isMockLocation(origin);
    }

    public void updateTime() {
        setTime(TimeUtil.elapsedRealtime());
    }

    /**
     * Returns metres, as Location.distanceTo does, widened from float to double.
     */
    public double distanceTo(SmartLocation other) {
        if (other == null) {
            return Double.NaN;
        }

        if (!other.isValid()) {
            return Double.NaN;
        }

        Location loc1 = new Location("");
        loc1.setLatitude(latitude);
        loc1.setLongitude(longitude);

        Location loc2 = new Location("");
        loc2.setLatitude(other.latitude);
        loc2.setLongitude(other.longitude);

        return loc1.distanceTo(loc2);
    }

    /**
     * An invalid fix serialises as just {"valid":false}; only valid fixes carry the other keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JsonUtil.putBoolean(json, "valid", valid);

        if (valid) {
            JsonUtil.putInt(json, "source", LocationSource.toInt(source));
            JsonUtil.putLong(json, "time", time);
            JsonUtil.putDouble(json, "lat", latitude);
            JsonUtil.putDouble(json, "lon", longitude);
            JsonUtil.putDouble(json, "acc", accuracy);
            JsonUtil.putDouble(json, "speed", speed);
            JsonUtil.putDouble(json, "az", bearing);
            JsonUtil.putDouble(json, "alt", altitude);
            JsonUtil.putBoolean(json, "mock", mock);
        }

        return json;
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Resetting first means keys missing from a valid object keep the defaults:
        // {"valid":true,"lat":1.5} gives lat 1.5, lon 0.0, accuracy -1.0, time 0, and whatever
        // source fromInt(-1) returns.
        reset();

        this.valid = json.optBoolean("valid", false);

        if (valid) {
            this.source = LocationSource.fromInt(json.optInt("source", -1));
            this.time = json.optLong("time", 0);
            this.latitude = json.optDouble("lat", latitude);
            this.longitude = json.optDouble("lon", longitude);
            this.accuracy = json.optDouble("acc", accuracy);
            this.speed = json.optDouble("speed", speed);
            this.bearing = json.optDouble("az", bearing);
            this.altitude = json.optDouble("alt", altitude);
            this.mock = json.optBoolean("mock", mock);
        }
    }

    public String toString() {
        return SmartLocation.class.getSimpleName() + "[valid=" + valid + ", source=" + source + ", ts=" + time
                + ", lat=" + latitude + ", lon=" + longitude + ", acc=" + accuracy + ", speed=" + speed
                + ", az=" + bearing + ", alt=" + altitude + ", mock=" + mock + "]";
    }

    public static boolean isMockLocation(Location location) {
        // isFromMockProvider exists from API 18, so older devices always report false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return location.isFromMockProvider();
        }
        return false;
    }

    /**
     * The setters change fields without touching valid or time.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    /**
     * Copies validity too, so copying an invalid fix invalidates this one; null leaves it
     * unchanged.
     */
    public void copyFrom(SmartLocation sl) {
        if (sl == null) {
            return;
        }

        this.valid = sl.valid;
        this.source = sl.source;
        this.time = sl.time;
        this.latitude = sl.latitude;
        this.longitude = sl.longitude;
        this.accuracy = sl.accuracy;
        this.speed = sl.speed;
        this.bearing = sl.bearing;
        this.altitude = sl.altitude;
        this.mock = sl.mock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order and the int encodings of the booleans and the source must match
        // createFromParcel exactly.
        out.writeInt(valid ? 1 : 0);
        out.writeInt(LocationSource.toInt(source));
        out.writeLong(time);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(accuracy);
        out.writeDouble(speed);
        out.writeDouble(bearing);
        out.writeDouble(altitude);
        out.writeInt(mock ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public SmartLocation createFromParcel(Parcel in) {
            // The reset defaults are all overwritten, so the copy keeps the sender's timestamp.
            SmartLocation sl = new SmartLocation();
            sl.valid = in.readInt() != 0;
            sl.source = LocationSource.fromInt(in.readInt());
            sl.time = in.readLong();
            sl.latitude = in.readDouble();
            sl.longitude = in.readDouble();
            sl.accuracy = in.readDouble();
            sl.speed = in.readDouble();
            sl.bearing = in.readDouble();
            sl.altitude = in.readDouble();
            sl.mock = in.readInt() != 0;
            return sl;
        }

        public SmartLocation[] newArray(int size) {
            return new SmartLocation[size];
        }
    };
}
