/*
 * Finds a single Location and reports it through the callback. Cached fixes are compared first.
 * Only when none exists is a one-shot update requested, racing a timeout posted on the main
 * looper.
 */
package app.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * One location fix for the city picker, on the main thread: the newest last-known fix of the enabled providers,
 * else one fresh fix from the first of them; null when no provider is on, the permission is missing, or no fix
 * comes within TIMEOUT ms.
 */
public class LocationProvider {
    public static final long TIMEOUT = 30000;

    public interface LocationCallback {
        void onLocation(Location location);
    }

    public void requestLocation(Context context, final LocationCallback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = manager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                // getTime() is the fix's UTC time, so the most recent of all providers' cached
                // fixes wins.
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
            // With no enabled provider, best is null and the callback gets null at once; in either
            // case it runs before requestLocation returns.
            if (best != null || providers.isEmpty()) {
                callback.onLocation(best);
                return;
            }
            // The handler belongs to this request alone, so removing all its messages cancels only
            // this request's timeout.
            final Handler timeout = new Handler(Looper.getMainLooper());
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Cancelling the timeout first keeps it from reporting null later, after a
                    // real fix has been delivered.
                    timeout.removeCallbacksAndMessages(null);
                    callback.onLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            manager.requestSingleUpdate(providers.get(0), listener, Looper.getMainLooper());
            timeout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Updates are stopped first, so a late fix does not call back after null has
                    // been reported.
                    manager.removeUpdates(listener);
                    callback.onLocation(null);
                }
            }, TIMEOUT);
        } catch (SecurityException e) {
            e.printStackTrace();
            callback.onLocation(null);
        }
    }
}
