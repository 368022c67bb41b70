/*
 * Supplies a device location and turns it into a country code or a city name.
 * requestLocationFromContext blocks the calling thread while it works. It first reuses a held or
 * stored fix that is under five minutes old. Then it polls the fused provider's last location for
 * up to about six seconds. As a last resort it calls startUpdates, which checks location settings,
 * starts a three-minute timeout thread and receives fixes on a HandlerThread through
 * locationCallback. stopUpdates ends that path and notifies the listener. lastLocation is shared
 * between the caller, the callback looper and the timeout thread, and better fixes are saved
 * through PreferenceStore.
 */
package app.geo.probe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import app.probe.util.NetworkUtils;
import app.probe.util.PreferenceStore;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/* Retrieves last known location or gets location from fused location provider */
public class LocationTracker {
    /**
     * Holds the application context (see the constructor), so a tracker never keeps an activity
     * alive.
     */
    public Context context;
    /**
     * Best fix known so far. It is written by the constructor, requestLocationFromContext and
     * updateLocation, and may be null when no fix is under five minutes old.
     */
    public Location lastLocation;
    /**
     * While true, further requestLocationFromContext calls return at once. startUpdates sets it
     * again after the settings check passes, and stopUpdates clears it.
     */
    public boolean requesting = false;
    /* Get location for three minutes maximum */
    public Thread timeoutThread;
    /**
     * Assigned by startUpdates; stopUpdates removes the callback from it only if it is non-null.
     */
    public FusedLocationProviderClient fusedClient;
    /**
     * Looper thread that receives location updates; stopUpdates quits it when it is set.
     */
    public HandlerThread locationThread;
    /**
     * Runs on the looper of locationThread. An empty batch is ignored, so the three-minute stop
     * still fires if no fix follows; any other result interrupts the timeout thread. Each location
     * better than the held one is kept and written to preferences.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.isEmpty()) {
                return;
            }
            if (timeoutThread != null) {
                timeoutThread.interrupt();
            }
            for (Location location : locationList) {
                // Each entry is compared with the running best, so a batch ends with the best of
                // its own entries and any earlier fix.
                if (isBetterLocation(location, lastLocation)) {
                    updateLocation(location);
                    PreferenceStore.getInstance(context)
                            .setLastLocation(lastLocation);
                }
            }

            /* If we got a location at all, we can stop */
            if (lastLocation != null) {
                // stopUpdates also quits locationThread and calls the listener, so the listener
                // runs on the location thread here.
                stopUpdates();
            }
        }
    };

    public LocationTracker(Context context) {
        this.context = context.getApplicationContext();
        // Null when the stored fix is older than five minutes, so a new tracker only starts with a
        // recent fix.
        lastLocation = getCachedLocation(context);
    }

    /* Update this when retrieving last location successfully */
    public final void updateLocation(Location location) {
        synchronized (this) {
            // Preferences are written only when an existing fix is replaced by a better one. A
            // first fix, or one that is not better, is still held but not saved here.
            if (lastLocation != null && context != null && isBetterLocation(location, lastLocation)) {
                PreferenceStore.getInstance(context).setLastLocation(location);
            }
            lastLocation = location;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public interface LocationFoundListener {
        void onLocationFound(Location location);
    }

    /**
     * Replaced on each request that passes the permission and in-progress checks. A null argument
     * clears any earlier listener.
     */
    public LocationFoundListener listener;

    public void requestLocation() {
        requestLocationFromContext(context);
    }

    public void requestLocationWithListener(LocationFoundListener listener) {
        requestLocationFromContext(context, listener);
    }

    public final Location getCachedLocation(Context context) {
        Location loc = PreferenceStore.getInstance(context).getLastLocation();
        if (loc != null) {
            long age = System.currentTimeMillis() - loc.getTime();
            // 5 * 60 * 1000 = 300000 ms; a fix stamped six minutes ago gives an age of 360000 and
            // is dropped.
            if (age > 5 * 60 * 1000) {
                return null;
            }
        }
        return loc;
    }

    public String getCountryCode(Location location) {
        String countryCode = null;
        boolean permissions = false;

        /* Try location based detection first */
        try {
            // A null argument falls back to the held fix.
            if (location == null) {
                location = getLastLocation();
            }
            // Both fine and coarse permission are required here, whereas
            // requestLocationFromContext accepts either one.
            permissions = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (location == null && permissions) {
                requestLocation();
                // Polls up to eight times, one second apart, for a fix to appear. requestLocation
                // may itself block for several seconds first.
                for (int count = 0; count < 8; count++) {
                    location = getLastLocation();
                    if (location != null) {
                        break;
                    }
                    NetworkUtils.sleep(1000);
                }
            }
            if (location != null) {
                try {
                    // Asks for at most one address in US locale. IOException and
                    // NullPointerException leave countryCode null, so the telephony lookup runs
                    // next.
                    List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        countryCode = addresses.get(0).getCountryCode();
                        // Accepts only non-empty codes of at most two characters that are not all
                        // digits. For example, "US" is returned and "840" is rejected.
                        if (countryCode != null && !countryCode.isEmpty() && countryCode.length() <= 2 && !TextUtils.isDigitsOnly(countryCode)) {
                            return countryCode;
                        } else {
                            countryCode = null;
                        }
                    }
                } catch (NullPointerException ignore) {
                } catch (IOException ignore) {}
            }
        } catch (Throwable ignore) {
            // Any other throwable from the location path returns null without trying telephony.
            return null;
        }

        if (countryCode != null) {
            return countryCode;
        } else try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return countryCode;
            }
            // The network country ISO is upper-cased, so "us" becomes "US". It can be an empty
            // string when no network is registered.
            countryCode = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.US);
            return countryCode;
        } catch (Exception ignore) {
        } catch (Throwable ignore) {}
        return countryCode;
    }

    public void requestLocationFromContext(Context context) {
        requestLocationFromContext(context, null);
    }

    public void requestLocationFromContext(Context context, LocationTracker.LocationFoundListener listener) {
        try {
            // Either permission is enough to start a request.
            boolean permissions = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!permissions) {
                return;
            }
            if (requesting) {
                return;
            }
            requesting = true;
            this.listener = listener;

            if (lastLocation == null) {
                lastLocation = getCachedLocation(context);
            }
            if (lastLocation != null) {
                long age = System.currentTimeMillis() - lastLocation.getTime();
                if (age > 5 * 60 * 1000) {
                    lastLocation = null;
                }
            }
            // A fresh held or stored fix ends the request at once: it is saved through
            // updateLocation and handed to the listener without querying the provider.
            if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < 5 * 60 * 1000) {
                updateLocation(lastLocation);
                requesting = false;
                notifyListener();
                return;
            }
            FusedLocationProviderClient fusedLocationProvider = LocationServices.getFusedLocationProviderClient(context);
            // Sleeps one second per check and breaks once timeout exceeds 5, so it waits at most
            // about six seconds. A task still incomplete is not successful and leads to
            // startUpdates.
            Task<Location> task = fusedLocationProvider.getLastLocation();
            int timeout = 0;
            while (!task.isComplete()) {
                NetworkUtils.sleep(1000);
                if (++timeout > 5) {
                    break;
                }
            }
            // Cleared before startUpdates runs; startUpdates sets it again only if location
            // settings are satisfied.
            requesting = false;
            if (task.isSuccessful()) {
                Location loc = task.getResult();
                if (loc != null) {
                    /* Use lastLocation if it's within 5 minutes */
                    if (lastLocation != null) {
                        // A last-known fix replaces the held one only if it is better and under
                        // five minutes old. Otherwise live updates are requested.
                        if (isBetterLocation(loc, lastLocation) && (System.currentTimeMillis() - loc.getTime() < 5 * 60 * 1000)) {
                            updateLocation(loc);
                            notifyListener();
                        } else {
                            /* Get current location */
                            startUpdates(context);
                        }
                    } else if (System.currentTimeMillis() - loc.getTime() < 5 * 60 * 1000) {
                        // With no held fix, a last-known fix under five minutes old is used
                        // directly.
                        updateLocation(loc);
                        notifyListener();
                    } else {
                        /* Get current location */
                        startUpdates(context);
                    }
                } else {
                    // The provider had no last location, so a live fix is requested.
                    startUpdates(context);
                }
            } else {
                startUpdates(context);
            }
        } catch (Throwable ignore) {
        }
    }

    @SuppressLint("MissingPermission")
    public final void startUpdates(Context context) {
        // Asks for a fix every 3 s, accepts them as fast as every 100 ms, with no minimum movement
        // and balanced power accuracy.
        LocationRequest request = new LocationRequest();
        request.setInterval(3000)
                .setFastestInterval(100)
                .setSmallestDisplacement(0)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> settingsTask = client.checkLocationSettings(builder.build());
        // Polls the settings check the same way, for at most about six seconds. getResult on an
        // unfinished task throws IllegalStateException, which the generic catch turns into
        // stopUpdates.
        int timeout = 0;
        while (!settingsTask.isComplete()) {
            NetworkUtils.sleep(1000);
            if (++timeout > 5) {
                break;
            }
        }
        try {
            LocationSettingsResponse response = settingsTask.getResult(ApiException.class);
            // Marks updates as running, so requests that overlap return early until stopUpdates.
            requesting = true;
        } catch (ApiException exception) {
            // Location settings are not satisfied, end the request
            exception.getStatusCode();
            // Ends the request and still notifies the listener with whatever lastLocation holds,
            // possibly null.
            stopUpdates();
            return;
        } catch (Exception e) {
            stopUpdates();
            return;
        }
        try {
            timeoutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // The loop ends without stopping updates once locationCallback interrupts this
                    // thread on the first non-empty batch.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt flag that the caught exception cleared, so
                            // the while check sees it and the thread exits.
                            Thread.currentThread().interrupt();
                        }
                        long diff = System.currentTimeMillis() - startTime;
                        // After 180000 ms (three minutes) with no interrupt, updates are stopped
                        // and the listener gets the current fix.
                        if (diff > 1000 * 60 * 3) {
                            stopUpdates();
                            return;
                        }
                    }
                }
            });
            timeoutThread.start();
            locationThread = new HandlerThread("location_request_thread");
            locationThread.start();
            /* Busy wait until both threads are running */
            while (!timeoutThread.isAlive() || !locationThread.isAlive()) {
            }
            // locationThread must be started before getLooper; callbacks then run on that thread
            // rather than the caller's.
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            fusedClient.requestLocationUpdates(request, locationCallback,
                    locationThread.getLooper());
        } catch (Exception exc) {
            // Only the flag is reset. A timeout thread that has already started keeps running and
            // calls stopUpdates after three minutes.
            requesting = false;
        }
    }

    public final void stopUpdates() {
        requesting = false;
        if (locationThread != null) {
            // Quitting the looper ends callback delivery. The fields are not cleared, so a later
            // stopUpdates acts on the same objects again.
            locationThread.quit();
        }
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
        /* Return what we have */
        notifyListener();
    }

    public final void notifyListener() {
        if (listener != null) {
            // The listener may receive null when no fix was obtained.
            listener.onLocationFound(getLastLocation());
        }
    }

    public String getCurrentCountryCode() {
        return getCountryCode(null);
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public final boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Callers must pass a non-null location; only the current fix may be null.
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // 1000 * 60 * 2 = 120000 ms. For example, a fix three minutes newer wins whatever its
        // accuracy, and one three minutes older always loses.
        boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2; // Two minutes
        boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = equalProviders(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    public final boolean equalProviders(String provider1, String provider2) {
        // Two null providers count as equal.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /* Returns city name at the given location */
    public String getCityName(Location location) {
        String cityName = null;
        if (location != null) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty())
                {
                    cityName = addresses.get(0).getLocality();
                    if (cityName != null && !cityName.isEmpty())
                    {
                        // The locality is passed through NetworkUtils.escapeUnicode before it is
                        // returned. A geocoder failure leaves the result null.
                        cityName = NetworkUtils.escapeUnicode(cityName);
                    }
                }
            } catch (NullPointerException ignore) { }
                catch (IOException ignore) {}
        }
        return cityName;
    }
}
