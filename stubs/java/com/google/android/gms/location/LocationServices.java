/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * API is added to a GoogleApiClient (play-services-base, served) like the real one; its client
 * (LocationClient) connects at once and answers from Android's LocationManager.
 * FusedLocationApi gives the last known location and location updates, SettingsApi checks that
 * a provider fitting the requests is enabled.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;

public final class LocationServices {

    private static final Api.zzc<LocationClient> CLIENT_KEY = new Api.zzc<>();

    // Api.zza is play-services-base's (obfuscated) client builder: GoogleApiClient.Builder.build()
    // calls it once per client with the client's context, looper and connection callbacks.
    private static final Api.zza<LocationClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<LocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationClient zza(Context context, Looper looper, zzf clientSettings,
                                          Api.ApiOptions.NoOptions options,
                                          GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                          GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocationClient(context, looper, connectionCallbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return clientOf(client).getLastLocation();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            LocationListener listener) {
            LocationClient locationClient = clientOf(client);
            locationClient.requestLocationUpdates(request, listener);
            return new ImmediatePendingResult<>(locationClient.getLooper(), new Status(0));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            LocationClient locationClient = clientOf(client);
            locationClient.removeLocationUpdates(listener);
            return new ImmediatePendingResult<>(locationClient.getLooper(), new Status(0));
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            LocationClient locationClient = clientOf(client);
            return new ImmediatePendingResult<>(locationClient.getLooper(),
                    new LocationSettingsResult(locationClient.checkLocationSettings(request)));
        }
    };

    private LocationServices() {
    }

    private static LocationClient clientOf(GoogleApiClient client) {
        return client.zza(CLIENT_KEY);
    }
}
