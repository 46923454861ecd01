/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * Checks whether the device's location settings allow the requests; LocationServices.SettingsApi
 * answers from Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {

    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
