/*
 * Supplies SmartLocation with fused locations and routes any location-settings change through an
 * in-app prompt first. init builds and connects the GoogleApiClient. start builds a
 * LocationRequest from the params and either requests updates at once or, while the client is
 * still connecting, leaves that to onConnected. With the settings check on, startUpdating first
 * asks the settings API, whose callback starts the updates, keeps the resolution for
 * showLocationDialog, or stops. Each delivered location goes to the listener and into the
 * LocationStore, which getLastLocation falls back on. init must run before start, stop or
 * getLastLocation, since they use the client.
 */
package com.elrovex.fling.features.misc.smartlocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elrovex.fling.features.shared.HomeActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.LocationStore;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.utils.GooglePlayServicesListener;
import io.nlopez.smartlocation.utils.Logger;

/**
 * SmartLocation provider over the fused location API that does not open the system's
 * location-settings dialog by itself. When the settings must be changed, it shows HomeActivity's
 * AllowLocationFragment instead and keeps the resolution; showLocationDialog then opens the system
 * dialog, and onActivityResult starts the updates once the user has agreed.
 */
public class LocationGoogleServiceProviderWithDialog implements LocationProvider,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultCallback<Status> {

    /**
     * Request code passed to startResolutionForResult; onActivityResult acts only on results
     * carrying it, so it must not clash with the activity's other request codes.
     */
    public static final int REQUEST_CHECK_SETTINGS = 20001;
    /**
     * Key under which each delivered location is saved in the LocationStore and read back by
     * getLastLocation.
     */
    private static final String GMS_ID = "GMS";

    private final GooglePlayServicesListener googlePlayServicesListener;
    private final Activity activity;

    private GoogleApiClient client;
    private Logger logger;
    private OnLocationUpdatedListener listener;
    private LocationStore locationStore;
    private LocationRequest locationRequest;
    /**
     * Set by start while the client is not connected yet; onConnected then starts the updates.
     */
    private boolean shouldStart = false;
    /**
     * Read by startUpdating, so a change takes effect when updates are next started, not for
     * updates already running.
     */
    private boolean checkLocationSettings = false;
    /**
     * Set once the settings are known to be fine, either from the check or from the user agreeing
     * in the system dialog; stop clears it so the next start checks again.
     */
    private boolean fulfilledCheckLocationSettings = false;
    /**
     * The settings check's answer when the user has to change the settings. showLocationDialog
     * starts its resolution.
     */
    private Status settingsStatus;

    private final ResultCallback<LocationSettingsResult> settingsResultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
            Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    logger.d("All location settings are satisfied.");
                    // Marking the check as passed before calling startUpdating matters: otherwise
                    // startUpdating would run the check again instead of requesting updates.
                    fulfilledCheckLocationSettings = true;
                    startUpdating(locationRequest);
                    break;
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    // The user is asked in the app first; the system dialog follows from
                    // showLocationDialog.
                    logger.w("Location settings are not satisfied, asking the user.");
                    settingsStatus = status;
                    // Only HomeActivity has the in-app prompt; with any other activity the status
                    // is still kept, but nothing asks the user until showLocationDialog is called.
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).showAllowLocationFragment();
                    }
                    break;
                default:
                    logger.i("Location settings are inadequate, and cannot be fixed here.");
                    // Settings that cannot be resolved end the updates; stop also disconnects the
                    // client, so a later start reconnects it.
                    stop();
                    break;
            }
        }
    };

    /**
     * @param googlePlayServicesListener told about the client's connection, may be null
     * @param activity                   starts the settings dialog and receives its result
     */
    public LocationGoogleServiceProviderWithDialog(@Nullable GooglePlayServicesListener googlePlayServicesListener, Activity activity) {
        this.googlePlayServicesListener = googlePlayServicesListener;
        this.activity = activity;
    }

    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    @Override
    public void init(Context context, Logger logger) {
        this.logger = logger;
        locationStore = new LocationStore(context);

        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting early lets a start that comes after the connection request updates directly
        // instead of waiting for onConnected.
        client.connect();
    }

    @Override
    public void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate) {
        // The request is kept in a field because onConnected, the settings callback and
        // onActivityResult all start the updates from it later.
        this.listener = listener;
        locationRequest = createRequest(params, singleUpdate);

        if (client.isConnected()) {
            startUpdating(locationRequest);
        } else {
            // A second start before the connection only replaces the listener and the request;
            // connect is not called again while the client is already connecting.
            shouldStart = true;
            if (!client.isConnecting()) {
                client.connect();
            }
        }
    }

    private LocationRequest createRequest(LocationParams params, boolean singleUpdate) {
        // Interval and fastest interval are equal, so updates arrive no faster than the params
        // ask; the smallest displacement holds updates back until the device has moved
        // params.getDistance() metres.
        LocationRequest request = LocationRequest.create()
                .setFastestInterval(params.getInterval())
                .setInterval(params.getInterval())
                .setSmallestDisplacement(params.getDistance());

        // HIGH through LOWEST map one to one onto the fused API's priorities, from the most
        // accurate down to no power, which only passes on locations that other apps request.
        switch (params.getAccuracy()) {
            case HIGH:
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case MEDIUM:
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case LOW:
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            case LOWEST:
                request.setPriority(LocationRequest.PRIORITY_NO_POWER);
                break;
        }

        if (singleUpdate) {
            // With a single update, the fused API ends the request itself after delivering one
            // location.
            request.setNumUpdates(1);
        }
        return request;
    }

    /**
     * With the settings check on, the updates wait until the settings are known to be fine.
     */
    private void startUpdating(LocationRequest request) {
        // Until the check passes, each call goes to the settings API instead of requesting
        // updates; the settings callback comes back here once the check has succeeded.
        if (checkLocationSettings && !fulfilledCheckLocationSettings) {
            checkLocationSettings();
        } else if (client.isConnected()) {
            // This object is both the LocationListener and the ResultCallback, so locations arrive
            // in onLocationChanged and the request's outcome arrives in onResult.
            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this).setResultCallback(this);
        } else {
            logger.w("startUpdating executed without the GoogleApiClient being connected.");
        }
    }

    private void checkLocationSettings() {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        // The check asks whether the device settings can satisfy exactly this request, including
        // its priority.
        LocationServices.SettingsApi.checkLocationSettings(client, request).setResultCallback(settingsResultCallback);
    }

    /**
     * Opens the system dialog that turns the location settings on. Does nothing while no settings
     * change is pending.
     */
    public void showLocationDialog() {
        if (settingsStatus != null) {
            try {
                // The system dialog's answer arrives in the activity's onActivityResult, which has
                // to forward it to this class's onActivityResult.
                settingsStatus.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException e) {
                logger.e(e, "Unable to start the location settings dialog.");
            }
        }
    }

    /**
     * To be called from the activity's onActivityResult. If the user declined, the resolution is
     * kept, so showLocationDialog can ask again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                logger.i("User agreed to make required location settings changes.");
                // Clearing the status turns showLocationDialog into a no-op until a new check
                // needs the user again.
                settingsStatus = null;
                fulfilledCheckLocationSettings = true;
                startUpdating(locationRequest);
            } else {
                logger.i("User chose not to make required location settings changes.");
            }
        }
    }

    @Override
    public void stop() {
        logger.d("stop");
        if (client.isConnected()) {
            // Updates are removed before disconnecting, because removing them needs a connected
            // client.
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            client.disconnect();
        }
        // Resetting both flags makes the next start check the settings again, and keeps a pending
        // onConnected from starting updates after stop.
        fulfilledCheckLocationSettings = false;
        shouldStart = false;
    }

    @Override
    public Location getLastLocation() {
        // The fused API's last fix is preferred; when the client is disconnected or has no fix,
        // the last location this provider saved is returned instead.
        if (client.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(client);
            if (location != null) {
                return location;
            }
        }
        return locationStore.get(GMS_ID);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.d("onConnected");
        // The flag is cleared before starting, so a later reconnect after a suspension does not
        // start a second request.
        if (shouldStart) {
            shouldStart = false;
            startUpdating(locationRequest);
        }
        if (googlePlayServicesListener != null) {
            googlePlayServicesListener.onConnected(bundle);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.d("onConnectionSuspended " + i);
        if (googlePlayServicesListener != null) {
            googlePlayServicesListener.onConnectionSuspended(i);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.d("onConnectionFailed " + connectionResult.toString());
        if (googlePlayServicesListener != null) {
            googlePlayServicesListener.onConnectionFailed(connectionResult);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.d("onLocationChanged", location);
        // The listener is null before the first start; the location is still saved for
        // getLastLocation.
        if (listener != null) {
            listener.onLocationUpdated(location);
        }
        locationStore.put(GMS_ID, location);
    }

    /**
     * Result of the location updates request.
     */
    @Override
    public void onResult(@NonNull Status status) {
        if (status.isSuccess()) {
            logger.d("Locations update request successful");
        } else {
            logger.e("Registering failed: " + status.getStatusMessage());
        }
    }
}
