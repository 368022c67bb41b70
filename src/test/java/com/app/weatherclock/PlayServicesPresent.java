/*
 * Robolectric shadow that replaces GoogleApiAvailability's availability check in tests that
 * install it.
 */
package com.app.weatherclock;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: the device has Play Services, which Robolectric's device lacks. */
@Implements(GoogleApiAvailability.class)
public class PlayServicesPresent {
    /**
     * Returns 0 for every context, so every check gives the same answer.
     */
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
