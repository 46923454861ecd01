package com.elrovex.fling.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.elrovex.fling.R;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.AndroidRegisterPostModel;
import com.elrovex.fling.utils.PreferenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit.RetrofitError;

/**
 * Registers the device for pushes: the push registration id is kept as registration_id once the
 * API accepted it.
 */
public class GcmRegistrar {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True when Google Play services are usable; otherwise the user is offered to fix it when that
     * is possible.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * The stored registration id; empty when the device is not registered.
     */
    public String getRegistrationId(Context context) {
        return PreferenceUtils.getString(context, "registration_id", "");
    }

    /**
     * Gets a registration id and sends it to the API, off the main thread.
     */
    public void register(Activity activity) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String registrationId = InstanceID.getInstance(context)
                            .getToken(context.getString(R.string.gcm_defaultSenderId), "GCM", null);
                    ApiClient.getApi().registerForPush(new AndroidRegisterPostModel(registrationId), ApiClient.getToken());
                    PreferenceUtils.putString(context, "registration_id", registrationId);
                } catch (IOException | RetrofitError e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
