/*
 * Stand-in for io.nlopez.smartlocation.SmartLocation (smart-location-lib, not served here).
 * Hands on to Android's LocationManager: start() gives the listener the newest last known location
 * of the enabled providers, then asks every enabled provider but the passive one (which only
 * repeats the others' fixes) for updates (every 2.5 s / 150 m, the library's default BEST_EFFORT
 * parameters) on the main looper, forwarding each to the listener. As in the library, one context
 * has one set of updates: start() replaces it and stop() ends it.
 * The caller must hold a location permission.
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {

    private final Context mContext;

    private SmartLocation(Context context) {
        mContext = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(mContext);
    }

    public static class LocationControl {

        private static final long INTERVAL_MS = 2500;
        private static final float DISTANCE_M = 150;
        private static final Map<Context, LocationListener> LISTENERS = new WeakHashMap<>();

        private final Context mContext;

        LocationControl(Context context) {
            mContext = context;
        }

        @SuppressWarnings("MissingPermission")
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                listener.onLocationUpdated(newest);
            }
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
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
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, INTERVAL_MS, DISTANCE_M, locationListener, Looper.getMainLooper());
            }
            LISTENERS.put(mContext, locationListener);
        }

        public void stop() {
            LocationListener locationListener = LISTENERS.remove(mContext);
            if (locationListener != null) {
                ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            }
        }
    }
}
