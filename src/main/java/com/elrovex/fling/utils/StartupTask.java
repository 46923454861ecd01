package com.elrovex.fling.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.UserGetResponseModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Refreshes the signed-in user's stored data from the API when the app starts. The ETag of the
 * last answer is sent back, so an unchanged user costs a 304 (a failure, leaving the data as it
 * is).
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        if (ApiClient.isLoggedIn()) {
            final Context context = FlingApplication.getAppContext();
            ApiClient.getApi().getUser(ApiClient.getToken(), PreferenceUtils.getString(context, "user_etag"),
                    new Callback<UserGetResponseModel>() {
                        @Override
                        public void success(UserGetResponseModel model, Response response) {
                            ApiClient.storeUser(context, model.getUsers());
                            for (Header header : response.getHeaders()) {
                                if ("ETag".equalsIgnoreCase(header.getName())) {
                                    PreferenceUtils.putString(context, "user_etag", header.getValue());
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        }
        return null;
    }
}
