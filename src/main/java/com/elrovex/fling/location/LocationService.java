package com.elrovex.fling.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.utils.PreferenceUtils;

/**
 * The device's position from Android's location providers. Each fix is also kept as userLat and
 * userLong, where the send screens read it.
 */
public class LocationService implements LocationListener {

    private static LocationService instance;

    private final LocationManager locationManager;
    private Location lastLocation;

    private LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService(FlingApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Asks for a first fix when the app starts.
     */
    public static void start() {
        getInstance().refreshLocation();
    }

    /**
     * True when the network or the GPS provider is on.
     */
    public static boolean isLocationEnabled() {
        LocationManager manager = getInstance().locationManager;
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks every enabled provider for one new fix; without the location permission nothing is
     * asked.
     */
    public void refreshLocation() {
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest fix known, from this service or from the providers' last known positions; null
     * when there is none.
     */
    public Location getLastLocation(Context context) {
        Location best = lastLocation;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        PreferenceUtils.setFloat(FlingApplication.getAppContext(), "userLat", (float) location.getLatitude());
        PreferenceUtils.setFloat(FlingApplication.getAppContext(), "userLong", (float) location.getLongitude());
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
}
