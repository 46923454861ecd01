/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * The fused location calls SmartLocation's Google provider makes; LocationServices.FusedLocationApi
 * answers them from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
