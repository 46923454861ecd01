/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * The answer of SettingsApi.checkLocationSettings: its Status code is one of
 * LocationSettingsStatusCodes, with a resolution that opens the system location settings when
 * the code is RESOLUTION_REQUIRED.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
