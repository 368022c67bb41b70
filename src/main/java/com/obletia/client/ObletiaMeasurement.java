/*
 * Parcelable record of one measurement: a type, a value and the time it was taken. Fields are
 * written as timestamp, type name and value and read back in that order, with valueOf turning the
 * name back into the enum; reordering either side corrupts the fields that follow.
 */
package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

import obletia.session.ClientControl;
import app.util.TimeUtil;

public class ObletiaMeasurement implements Parcelable {

    public long timestamp;
    public ClientControl.MeasurementType cause;
    public double value;

    public ObletiaMeasurement() {
        this.timestamp = TimeUtil.currentTime();
        this.cause = ClientControl.MeasurementType.fromInt(-1);
        // Stays -1.0 until a caller assigns value.
        this.value = -1.0;
    }

    public ClientControl.MeasurementType getCause() {
        return cause;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return ObletiaMeasurement.class.getSimpleName() + "[cause=" + cause.toString() + ", ts=" + timestamp
                + ", value=" + value + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        out.writeString(cause.toString());
        out.writeDouble(value);
    }

    public static final Creator<ObletiaMeasurement> CREATOR = new Creator<ObletiaMeasurement>() {

        public ObletiaMeasurement createFromParcel(Parcel in) {
            // The no-arg constructor's defaults are all overwritten below, so a parceled copy
            // keeps the sender's time rather than the time it was received.
            ObletiaMeasurement measurement = new ObletiaMeasurement();
            measurement.timestamp = in.readLong();
            measurement.cause = ClientControl.MeasurementType.valueOf(in.readString());
            measurement.value = in.readDouble();
            return measurement;
        }

        public ObletiaMeasurement[] newArray(int size) {
            return new ObletiaMeasurement[size];
        }
    };
}
