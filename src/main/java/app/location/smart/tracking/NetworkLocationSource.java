/*
 * Wraps the Android network location provider as a LocationListener, in the same way as the GPS
 * source but with coarser update settings. attach picks an interval and distance from AccuracyMode
 * and registers this listener, and detach unregisters it. Fixes mark the source available before
 * reaching the subclass's handleLocation. Provider power and status callbacks go to onPowerChanged
 * and setAvailable, which calls onAvailabilityChanged only on a real change. isAvailable combines
 * provider power, registration and the last reported availability, and toJson/fromJson keep the
 * available flag.
 */
package app.location.smart.tracking;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import org.json.JSONObject;

import app.location.smart.AccuracyMode;
import app.util.JsonUtil;
import timber.log.Timber;

public abstract class NetworkLocationSource implements LocationListener {
  public final LocationManager locationManager;
  public boolean attached;
  public AccuracyMode priority;
  public boolean available;

  public NetworkLocationSource(LocationManager manager) {
    attached = false;
    available = false;
    locationManager = manager;
  }

  public final boolean isEnabled() {
    return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  public final boolean isAvailable() {
    // All three must hold; for example, a persisted available=true still reads false until attach
    // succeeds.
    return isEnabled() && attached && available;
  }

  public final boolean isSupported() {
    // The provider is supported when NETWORK_PROVIDER is in the manager's list; without it, attach
    // and detach return at once.
    return locationManager
            .getAllProviders()
            .indexOf(LocationManager.NETWORK_PROVIDER)
        >= 0;
  }

  public final void attach(AccuracyMode requestedPriority) {
    try {
      if (!isSupported()) {
        return;
      }

      // Because attach registers only when detached, a new priority needs the existing request
      // removed first.
      if (attached && (priority != requestedPriority)) {
        detach();
      }

      if (!attached) {
        priority = requestedPriority;

        // An unmatched priority leaves both values at 0, and a null priority throws inside the
        // switch, which the catch logs.
        int intervalMs = 0;
        int distanceM = 0;

        switch (priority) {
          case LOW_POWER:
            {
              // LOW_POWER waits 20000 ms or 100 m between fixes, against 1000 ms/25 m for
              // HIGH_ACCURACY.
              intervalMs = 20000;
              distanceM = 100;

              break;
            }

          case BALANCED:
            {
              intervalMs = 5000;
              distanceM = 50;

              break;
            }

          case HIGH_ACCURACY:
            {
              intervalMs = 1000;
              distanceM = 25;

              break;
            }
        }

        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER, intervalMs, distanceM, this);
        // Set only once the request is in place, so a refused request is retried by the next attach.
        attached = true;
      }
    } catch (Exception e) {
      // Any exception, such as a SecurityException when permission is missing, is logged and
      // leaves attached false.
      Timber.e("Exception: %s", e.getMessage());
    }
  }

  public final void detach() {
    try {
      if (!isSupported()) {
        return;
      }

      if (attached) {
        attached = false;
        locationManager.removeUpdates(this);

        // Clearing the field directly skips onAvailabilityChanged.
        available = false;
      }
    } catch (SecurityException e) {
      Timber.e("Exception: %s", e.getMessage());
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // The source is marked available before handleLocation, so the subclass sees it as available.
    setAvailable(true);
    handleLocation(location);
  }

  @Override
  public void onProviderEnabled(String provider) {
    onPowerChanged(true);
  }

  @Override
  public void onProviderDisabled(String provider) {
    onPowerChanged(false);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Every status except OUT_OF_SERVICE counts as available.
    setAvailable(status != LocationProvider.OUT_OF_SERVICE);
  }

  public abstract void handleLocation(Location location);

  public abstract void onPowerChanged(boolean enabled);

  public abstract void onAvailabilityChanged(boolean nowAvailable);

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "["
        + "power="
        + isEnabled()
        + ", attached="
        + attached
        + ", available="
        + available
        + "]";
  }

  /**
   * Keeps availability, so a restored state does not wait for a fix that confirms it again.
   */
  public final JSONObject toJson() {
    JSONObject ret = new JSONObject();
    JsonUtil.putBoolean(ret, "available", available);
    return ret;
  }

  public final void fromJson(JSONObject json) {
    if (json != null) {
      // A missing key keeps the current value.
      available = json.optBoolean("available", available);
    }
  }

  public final void setAvailable(boolean newState) {
    // Notifies only when the value actually flips.
    if (available != newState) {
      available = newState;
      onAvailabilityChanged(available);
    }
  }
}
