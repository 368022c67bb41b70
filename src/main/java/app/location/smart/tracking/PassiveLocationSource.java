/*
 * Listens to Android's passive provider, which delivers fixes produced by other location requests
 * without requesting any of its own. attach registers this listener with a fixed 2000 ms / 20 m
 * setting whatever the priority, and detach removes it. Fixes go straight to the subclass's
 * handleLocation. There is no availability bookkeeping, and provider callbacks are ignored.
 */
package app.location.smart.tracking;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.location.smart.AccuracyMode;
import timber.log.Timber;

public abstract class PassiveLocationSource implements LocationListener {
  public final LocationManager locationManager;
  public boolean attached;
  public AccuracyMode priority;

  public PassiveLocationSource(LocationManager manager) {
    attached = false;
    locationManager = manager;
  }

  public final boolean isSupported() {
    return locationManager.getAllProviders().indexOf(LocationManager.PASSIVE_PROVIDER)
        >= 0;
  }

  public final void attach(AccuracyMode requestedPriority) {
    try {
      if (!isSupported()) {
        return;
      }

      // A new priority still removes and re-registers the listener, even though the interval and
      // distance stay the same.
      if (attached && (priority != requestedPriority)) {
        detach();
      }

      if (!attached) {
        priority = requestedPriority;

        // These values apply for every AccuracyMode.
        int intervalMs = 2000;
        int distanceM = 20;

        locationManager.requestLocationUpdates(
            LocationManager.PASSIVE_PROVIDER, intervalMs, distanceM, this);
        // Set only once the request is in place, so a refused request is retried by the next attach.
        attached = true;
      }
    } catch (Exception e) {
      // Any exception, such as a missing permission, is logged and leaves attached false.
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
      }
    } catch (SecurityException e) {
      Timber.e("Exception: %s", e.getMessage());
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // Fixes are passed on as they arrive, with no availability tracking.
    handleLocation(location);
  }

  @Override
  public void onProviderEnabled(String provider) {}

  @Override
  public void onProviderDisabled(String provider) {}

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}

  public abstract void handleLocation(Location location);

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "["
        + "power="
        + locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
        + ", attached="
        + attached
        + "]";
  }
}
