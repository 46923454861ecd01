/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * The client GoogleApiClient creates for LocationServices.API. It implements play-services-base's
 * (obfuscated) client interface Api.zzb: zza(GoogleApiClient.zza) is the connect call and
 * zza(zzp, Set) the request for the remote service; this client needs no service, so it reports
 * success to both on the GoogleApiClient's looper and is then connected. Locations come from
 * Android's LocationManager.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LocationClient implements Api.zzb {

    private final Context context;
    private final Looper looper;
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private final LocationManager locationManager;
    private final Map<LocationListener, Updates> updates = new HashMap<>();
    private volatile boolean connected;

    LocationClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.context = context;
        this.looper = looper;
        this.handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    Looper getLooper() {
        return looper;
    }

    @Override
    public void zza(final GoogleApiClient.zza connectCallbacks) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    @Override
    public void zza(zzp accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public synchronized void disconnect() {
        connected = false;
        for (Updates registration : updates.values()) {
            locationManager.removeUpdates(registration);
        }
        updates.clear();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean zzmE() {
        // No sign-in is needed.
        return false;
    }

    @Override
    public boolean zznb() {
        return false;
    }

    @Override
    public Intent zznc() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "LocationClient connected=" + connected + " listeners=" + updates.size());
    }

    @Override
    public IBinder zzoT() {
        return null;
    }

    /** The newest of the last known locations of the enabled providers. */
    Location getLastLocation() {
        // Play Services fuses its sources, but here the answer is the newest last-known fix,
        // judged by Location.getTime(), among the enabled LocationManager providers. The result is
        // null when none of them has a fix.
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    synchronized void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        removeLocationUpdates(listener);
        Updates registration = new Updates(request, listener);
        updates.put(listener, registration);
        List<String> allProviders = locationManager.getAllProviders();
        for (String provider : providersFor(request.getPriority())) {
            if (allProviders.contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), registration, looper);
            }
        }
    }

    synchronized void removeLocationUpdates(LocationListener listener) {
        Updates registration = updates.remove(listener);
        if (registration != null) {
            locationManager.removeUpdates(registration);
        }
    }

    /**
     * SUCCESS when a provider that can serve every request is enabled; otherwise
     * RESOLUTION_REQUIRED, whose resolution opens the system location settings.
     */
    Status checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            boolean satisfied = false;
            for (String provider : providersFor(locationRequest.getPriority())) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider) || isProviderEnabled(provider)) {
                    satisfied = true;
                }
            }
            if (!satisfied) {
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution);
            }
        }
        return new Status(LocationSettingsStatusCodes.SUCCESS);
    }

    private boolean isProviderEnabled(String provider) {
        return locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider);
    }

    /**
     * Only three cases are told apart. PRIORITY_LOW_POWER and any other value go to the network
     * provider, whereas Play Services rejects an unknown priority when LocationRequest.setPriority
     * is called.
     */
    private static List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<>();
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                providers.add(LocationManager.GPS_PROVIDER);
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                providers.add(LocationManager.PASSIVE_PROVIDER);
                break;
            default:
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        return providers;
    }

    /** One listener's updates: drops fixes closer than the fastest interval, stops after numUpdates. */
    private class Updates implements android.location.LocationListener {

        private final LocationRequest request;
        private final LocationListener listener;
        private int delivered;
        private long lastDeliveredAt = -1;

        Updates(LocationRequest request, LocationListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (lastDeliveredAt >= 0 && now - lastDeliveredAt < request.getFastestInterval()) {
                return;
            }
            lastDeliveredAt = now;
            delivered++;
            if (delivered >= request.getNumUpdates()) {
                removeLocationUpdates(listener);
            }
            listener.onLocationChanged(location);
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
}
