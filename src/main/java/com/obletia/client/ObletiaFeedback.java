/*
 * Carries a connection issue and the time it was recorded across process boundaries as a
 * Parcelable. writeToParcel stores the timestamp and then the cause's string form, and CREATOR
 * reads them in that order and rebuilds the cause with valueOf, so the enum's toString must give
 * its constant name.
 */
package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

import obletia.session.ClientControl;
import app.util.TimeUtil;

public class ObletiaFeedback implements Parcelable {

    public long timestamp;
    public ClientControl.ConnectionIssue cause;

    public ObletiaFeedback(ClientControl.ConnectionIssue cause) {
        this.timestamp = TimeUtil.currentTime();
        this.cause = cause;
    }

    public ObletiaFeedback() {
        this.timestamp = TimeUtil.currentTime();
        this.cause = ClientControl.ConnectionIssue.fromInt(-1);
    }

    public ClientControl.ConnectionIssue getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return ObletiaFeedback.class.getSimpleName() + "[cause=" + cause.toString() + ", ts=" + timestamp + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        // cause must not be null here, or writing throws.
        out.writeString(cause.toString());
    }

    public static final Creator<ObletiaFeedback> CREATOR = new Creator<ObletiaFeedback>() {

        public ObletiaFeedback createFromParcel(Parcel in) {
            // The constructor's current time is overwritten by the parcel value on the next line.
            ObletiaFeedback feedback = new ObletiaFeedback();
            feedback.timestamp = in.readLong();
            feedback.cause = ClientControl.ConnectionIssue.valueOf(in.readString());
            return feedback;
        }

        public ObletiaFeedback[] newArray(int size) {
            return new ObletiaFeedback[size];
        }
    };

}
