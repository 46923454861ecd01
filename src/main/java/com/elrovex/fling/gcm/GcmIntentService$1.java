package com.elrovex.fling.gcm;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.network.models.FlingsIndexResponseModel;
import com.elrovex.fling.utils.NotificationUtils;
import com.elrovex.fling.utils.PreferenceUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives the flings index result for a push and turns it into the received-flings notification.
 */
class GcmIntentService$1 implements Callback<FlingsIndexResponseModel> {
    final GcmIntentService service;

    GcmIntentService$1(GcmIntentService service) {
        this.service = service;
    }

    @Override
    public void success(FlingsIndexResponseModel flingsIndexResponseModel, Response response) {
        notifyReceivedFlings(flingsIndexResponseModel, response);
    }

    /**
     * On failure the stored counter is left unchanged and nothing is shown.
     */
    @Override
    public void failure(RetrofitError error) {
    }

    public void notifyReceivedFlings(FlingsIndexResponseModel data, Response response) {
        if (data != null) {
            // Running total across pushes: stored 3 plus 2 new flings gives 5, and the plural text
            // is chosen for 5.
            int counter = PreferenceUtils.getInt(service, "received_counter");
            counter += data.getFlings().size();
            String str = service.getString(R.string.you_received_msg) + counter + " " + FlingApplication.getAppContext().getResources().getQuantityString(R.plurals.flings, counter);
            // Saved before the preference check, so the total grows even when notifications are
            // off.
            PreferenceUtils.putInt(service, "received_counter", counter);
            if (PreferenceUtils.getBoolean(service, "public_fling_notifications")) {
                // An empty list shows nothing and leaves the total as it was.
                if (data.getFlings().size() > 0) {
                    NotificationUtils.showNotification(str, service);
                }
            }
        }
    }
}
