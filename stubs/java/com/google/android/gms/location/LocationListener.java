/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * Receives the fixes asked for with FusedLocationProviderApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
